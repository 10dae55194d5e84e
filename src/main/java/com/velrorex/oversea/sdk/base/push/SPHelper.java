/*
 * A static holder of the Application used for the push-entry file. Until init runs, getApp returns
 * null and put and clear do nothing.
 */
package com.velrorex.oversea.sdk.base.push;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences file "ema_push_data" that holds the saved push entries, keyed by id.
 * init is called by InitManager; clear removes every entry.
 */
public class SPHelper {
    private static final String FILE = "ema_push_data";
    private static Application mApp;

    public static void init(Application app) {
        mApp = app;
    }

    static Application getApp() {
        return mApp;
    }

    /**
     * Package-private, so only the push classes write here. A write made while there is no
     * Application is dropped without notice.
     */
    static void put(String key, String value) {
        if (mApp != null) {
            // apply updates memory at once and writes to disk in the background, so a read right
            // after this sees the new value.
            mApp.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }

    public static void clear() {
        if (mApp != null) {
            SharedPreferences sp = mApp.getSharedPreferences(FILE, Context.MODE_PRIVATE);
            // Removes every key of this file only. Other preference files, such as the one holding
            // the Firebase token, are untouched.
            sp.edit().clear().apply();
        }
    }
}
