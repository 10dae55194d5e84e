// Stand-in for the DevToDev analytics SDK (com.devtodev.core.DevToDev): there is no DevToDev server here, so a
// reported payment is written to the log.
package com.devtodev.core;

import android.util.Log;

public final class DevToDev {
    public static void realPayment(String paymentId, float inAppPrice, String inAppName, String inAppCurrencyISOCode) {
        Log.i("DevToDev", "realPayment " + paymentId + " " + inAppPrice + " " + inAppCurrencyISOCode + " " + inAppName);
    }
}
