/*
 * Listens to Play Billing's connection for one Pay. Any setup code other than OK goes to the game
 * as onPayError, with that code and a BillingException holding Play's debug message, and Pay's
 * onReady is not run then.
 */
package payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import errors.BillingException
import tortafen.octomobsdk.TortaFenHelper
import tortafen.octomobsdk.features.billing.Pay

/** Play Billing's connection: ready → onPayReady and [Pay.onReady]; lost → connects again. */
class BillingConnectionListener(private val pay: Pay) : BillingClientStateListener {

    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            TortaFenHelper.getInstance().callBack?.onPayReady()
            pay.onReady?.invoke()
        } else {
            TortaFenHelper.getInstance().callBack?.onPayError(result.responseCode, BillingException(result.debugMessage))
        }
    }

    override fun onBillingServiceDisconnected() {
        // Every disconnect reconnects at once; this class sets no retry limit.
        pay.createBillingConnection()
    }
}
