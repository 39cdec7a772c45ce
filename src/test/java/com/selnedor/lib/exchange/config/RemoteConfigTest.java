/*
 * Tests RemoteConfig's fetch on both outcomes. Each test resets Services and sets a listener on
 * the RemoteConfig singleton that appends every JSON it is given to told. It then calls fetch and
 * waits for exactly one listener call. Finally it checks both what the listener got and what
 * getConfig now reads.
 */
package com.selnedor.lib.exchange.config;

import android.app.Application;

import com.pro.app.compass.Services;
import com.pro.app.compass.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private Application app;
    /**
     * Holds every JSON the listener received, in order. A failed fetch adds null, so the list can
     * hold nulls. JUnit makes a new instance per test method, so each test starts with an empty
     * list.
     */
    private final List<JSONObject> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The reset runs before the singleton is touched, so no earlier test's server state
        // carries into this one.
        Services.reset();
        app = RuntimeEnvironment.getApplication();
        RemoteConfig.getInstance(app).setListener(json -> told.add(json));
    }

    /** Brings back the server and the API address that a test took away. */
    @After
    public void tearDown() throws Exception {
        Services.reset();
    }

    /** The config is fetched from the server, stored for getConfig, and handed to the listener. */
    @Test
    public void fetchStoresConfigAndTellsListener() throws Exception {
        RemoteConfig.getInstance(app).fetch();
        // The fetch answers asynchronously, so the test waits for the one listener call before
        // reading told.
        assertTrue(Services.await(() -> told.size() == 1));
        assertEquals("com.sample.level", told.get(0).getString("app_all_tool"));
        assertTrue(RemoteConfig.getConfig(app).getBoolean("in_app_on_back_exit_enable"));
    }

    /** A failed fetch tells the listener null and stores nothing. */
    @Test
    public void failedFetchTellsNull() throws Exception {
        // After StandIn.down the fetch fails, as the null listener argument below shows.
        StandIn.down();
        RemoteConfig.getInstance(app).fetch();
        assertTrue(Services.await(() -> told.size() == 1));
        assertNull(told.get(0));
        // getConfig reads what a fetch stored, so null here means the failed fetch wrote nothing.
        assertNull(RemoteConfig.getConfig(app));
    }
}
