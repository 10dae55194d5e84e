/*
 * Thin static wrappers over android.util.Log, so every ad-wrapper message shares one tag. Unlike
 * EMALog, debug lines here are never switched off.
 */
package com.velrorex.openadsdk;

import android.util.Log;

/**
 * Log lines of the ad and analytics wrapper, all under one tag.
 */
public class EMAAdLog {

    private static final String TAG = "EMAAdSdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
