/*
 * Parses a Huawei IAP purchase JSON, then logs it and sends the analytic event
 * huawei_billing_purchase tagged with Pay's current transaction id.
 */
package payment

import android.util.Log
import com.google.gson.Gson
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.billing.Pay

/** A Huawei purchase reported by IAP: recorded with the OctoMob server for the current transaction. */
object HuaweiPurchaseProcessor {

    fun process(pay: Pay, inAppPurchaseData: String?) {
        // A null or empty string parses to null, and the purchase is skipped.
        val data = Gson().fromJson(inAppPurchaseData, HuaweiPurchaseData::class.java) ?: return
        Log.d("TortaFen.Pay", "HUAWEI purchase of ${data.productId} for transaction ${pay.currentTransactionId}")
        sendAnalyticEvent("huawei_billing_purchase", mapOf("transaction_id" to pay.currentTransactionId, "purchase" to inAppPurchaseData))
    }
}
