/*
 * Static wrapper around android.util.Log with one shared default tag. Until init runs, the tag is
 * "Logger" and debug output is off. The overloads funnel into debug, info, warn and error. Of
 * those, only debug and info check debugEnabled, and log(Throwable) checks it itself.
 */
package com.selnedor.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Library log. Debug-level output (log, debug, info, logDebug) is written only while
 * debugEnabled is set, which init takes from the app's debuggable flag; warnings and errors are
 * always written.
 */
public class Logger {
    /**
     * Public, so a caller can switch debug output on or off after init.
     */
    public static boolean debugEnabled = false;
    private static String tag = "Logger";

    public static void init(Context context) {
        tag = context.getPackageName();
        // FLAG_DEBUGGABLE is set only for builds marked debuggable, so release builds keep debug
        // output off.
        debugEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void log(String message) {
        debug(tag, message);
    }

    public static void log(String logTag, String message) {
        debug(logTag, message);
    }

    public static void log(Throwable e) {
        // Checks the flag directly and hands the throwable to Log.d, so the stack trace is
        // included.
        if (debugEnabled) Log.d(tag, e.toString(), e);
    }

    public static void logDebug(String message) {
        debug(tag, message);
    }

    public static void debug(String message) {
        debug(tag, message);
    }

    public static void debug(String logTag, String message) {
        if (debugEnabled) Log.d(logTag, message);
    }

    public static void info(String message) {
        info(tag, message);
    }

    public static void info(String logTag, String message) {
        if (debugEnabled) Log.i(logTag, message);
    }

    public static void warn(String logTag, String message) {
        Log.w(logTag, message);
    }

    public static void warn(Throwable e) {
        // Warnings are written whatever debugEnabled says, with the stack trace.
        Log.w(tag, e.toString(), e);
    }

    public static void logError(String message) {
        error(tag, message);
    }

    public static void logError(Throwable e) {
        error(e);
    }

    public static void error(String message) {
        error(tag, message);
    }

    public static void error(String logTag, String message) {
        Log.e(logTag, message);
    }

    /**
     * Errors are written whatever debugEnabled says, with the stack trace.
     */
    public static void error(Throwable e) {
        Log.e(tag, e.toString(), e);
    }
}
