/*
 * Static string reads and writes on a named private preferences file, opened again on each call.
 */
package com.velrorex.oversea.sdk.base.sharePreferences;

import android.content.Context;

/**
 * String values in private SharedPreferences files.
 */
public class PreferencesUtils {

    public static void savePreferences(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * The saved value, or null when there is none.
     */
    public static String readFromPreferences(Context context, String file, String key) {
        // Passing null as the default is what makes an absent key read back as null.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }
}
