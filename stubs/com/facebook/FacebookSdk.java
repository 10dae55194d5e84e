// Stand-in for the Facebook SDK for Android (com.facebook.FacebookSdk): there is no Facebook app or server here;
// it only records that the SDK was initialized.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        initialized = true;
    }
}
