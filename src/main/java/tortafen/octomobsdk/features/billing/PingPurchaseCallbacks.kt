/*
 * Handlers for the server's answer to a purchase ping: each logs the outcome and reports it as an
 * analytics event.
 */
package tortafen.octomobsdk.features.billing

import android.util.Log
import api.PingReply
import tortafen.octomobsdk.events.sendAnalyticEvent

/** The OctoMob server verified the purchase of transaction [PingReply.transactionId]. */
class PingPurchaseSuccess(pay: Pay) : (PingReply) -> Unit {
    override fun invoke(reply: PingReply) {
        Log.d("TortaFen.Pay", "Purchase of transaction ${reply.transactionId} ${reply.status}")
        // The map goes through Gson in sendAnalyticEvent, e.g.
        // {"transaction_id":1001,"status":"ok"}.
        sendAnalyticEvent("billing_ping_purchase_ok", mapOf("transaction_id" to reply.transactionId, "status" to reply.status))
    }
}

class PingPurchaseFailure(pay: Pay) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Log.e("TortaFen.Pay", "Purchase ping failed: ${e.message}")
        // The message is already a string, so it is sent as it is; a null message sends no data.
        sendAnalyticEvent("billing_ping_purchase_error", e.message)
    }
}
