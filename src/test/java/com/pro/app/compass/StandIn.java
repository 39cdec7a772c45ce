/*
 * Starts StandInServer at most once, on the port from the compass.server.url system property,
 * guarded by a synchronized static flag.
 */
package com.pro.app.compass;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;

import standin.StandInServer;

/** Starts the stand-in server once, on the address the build points the app's settings at. */
public final class StandIn {

    private static boolean up;

    public static synchronized void up() throws IOException {
        if (up) return;
        // A BindException is taken to mean the port is already served, and up is set either way.
        try {
            StandInServer.start(URI.create(System.getProperty("compass.server.url")).getPort());
        } catch (BindException alreadyRunning) {
            // another sandbox of this run started it
        }
        up = true;
    }

    public static synchronized void down() {
        StandInServer.stop();
        // Clearing the flag lets a later up() start the server again.
        up = false;
    }
}
