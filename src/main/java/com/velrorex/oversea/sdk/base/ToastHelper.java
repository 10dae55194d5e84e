/*
 * A static toast helper that moves to the main thread first, because a Toast must be created on a
 * thread that has a looper.
 */
package com.velrorex.oversea.sdk.base;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    /**
     * Shows a short toast; callable from any thread, the toast itself is shown on the UI thread.
     */
    public static void toast(final Context context, final String msg) {
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
