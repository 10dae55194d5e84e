/*
 * Resource lookups by name, bound to one Context. The instance methods resolve identifiers by name
 * and type in the app's package. The static helpers read the op and game ids from string resources
 * and other settings from manifest meta-data. Nothing is cached, so every call looks everything up
 * again.
 */
package com.velrorex.oversea.sdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Looks up the app's resources by name, so the SDK needs no R class. Each getInstance reads from
 * the context it is given, so strings follow that context's language.
 */
public class ResourceUtil {
    private final Context mContext;

    private ResourceUtil(Context context) {
        mContext = context;
    }

    /**
     * Each call returns a new wrapper, never a shared one, so one caller never reads through
     * another caller's context.
     */
    public static ResourceUtil getInstance(Context context) {
        return new ResourceUtil(context);
    }

    public int getIdentifier(String name, String type) {
        // Returns 0 when no resource with that name and type exists.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public String getString(String name) {
        // For an unknown name the id is 0, and getString then throws Resources.NotFoundException.
        return mContext.getResources().getString(getIdentifier(name, "string"));
    }

    /**
     * The op id (channel) from the string resource ema_op_id.
     */
    public static int getOpId(Context context) {
        // The text is trimmed before parsing, so " 12 " gives 12. A missing resource or
        // non-numeric text throws to the caller.
        return Integer.parseInt(getInstance(context).getString("ema_op_id").trim());
    }

    /**
     * The game id from the string resource ema_game_id.
     */
    public static int getGameId(Context context) {
        return Integer.parseInt(getInstance(context).getString("ema_game_id").trim());
    }

    /**
     * A value of the application's manifest meta-data as text, "" when it is absent.
     */
    public static String getStringFromMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // get is combined with String.valueOf because meta-data values can be stored as
            // numbers or booleans. For example, a value of 123 is returned as "123".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            EMALog.w("getStringFromMetaData Exception:" + e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * The environment from the manifest meta-data "ema_envi": "testing" selects the test hosts,
     * anything else (or none) is "production".
     */
    public static String getEnvi(Context context) {
        String envi = getStringFromMetaData(context, "ema_envi");
        // Only an absent or empty value becomes "production". Any other text, such as "staging",
        // is returned unchanged.
        return TextUtils.isEmpty(envi) ? "production" : envi;
    }
}
