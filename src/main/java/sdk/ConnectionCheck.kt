/*
 * Checks connectivity once, during construction, through the application's ConnectivityManager and
 * posts the answer to the main looper.
 */
package sdk

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import tortafen.octomobsdk.TortaFenHelper

/** Tells [onResult], on the main looper, whether the device has a connected network. */
class ConnectionCheck(onResult: (isOnline: Boolean) -> Unit) {

    init {
        // A missing manager or no active network counts as offline.
        val manager = TortaFenHelper.getInstance().application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        @Suppress("DEPRECATION")
        val isOnline = manager?.activeNetworkInfo?.isConnected == true
        Handler(Looper.getMainLooper()).post { onResult(isOnline) }
    }
}
