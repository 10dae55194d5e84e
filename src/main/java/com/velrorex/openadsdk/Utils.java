/*
 * Resolves a resource by its name at run time through getIdentifier, so the wrapper needs no R
 * class from the app.
 */
package com.velrorex.openadsdk;

import android.content.Context;

public class Utils {

    /**
     * The value of the app's resource named name of the given type (e.g. "string"). Throws
     * Resources.NotFoundException when the app has no such resource.
     */
    public static String getString(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return context.getResources().getString(id);
    }
}
