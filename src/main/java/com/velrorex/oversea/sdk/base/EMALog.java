package com.velrorex.oversea.sdk.base;

import android.util.Log;

/**
 * SDK logging under the tag "EMASDK". i, w and e always print; d prints only while the game's
 * debug mode (setDebugMode) or the server's debug switch (setDebugLog, from init's client_log)
 * is on.
 */
public class EMALog {
    private static final String TAG = "EMASDK";
    /**
     * Set only through setDebugMode and off by default. debugLog is separate, so either flag alone
     * turns on d.
     */
    private static boolean debugMode = false;
    private static boolean debugLog = false;

    public static void setDebugMode(boolean isDebug) {
        debugMode = isDebug;
    }

    public static void setDebugLog(boolean isDebug) {
        debugLog = isDebug;
    }

    public static void d(String msg) {
        if (debugMode || debugLog) {
            // String.valueOf turns a null msg into the text "null" instead of passing null to Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
