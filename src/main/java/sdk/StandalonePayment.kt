package sdk

import androidx.fragment.app.FragmentActivity
import api.OctoMobApi
import errors.BillingException
import network.enqueue
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefGame

/**
 * Payment outside a store (PublishType.STANDALONE): the OctoMob order is made for the sku or the
 * transit data, and it counts as paid only when the server says so.
 */
object StandalonePayment {

    fun start(
            activity: FragmentActivity,
            transit: BillingTransitData?,
            sku: String?,
            onSuccess: (Transaction) -> Unit,
            onError: (Throwable) -> Unit
    ) {
        val pref = PrefGame.instance
        OctoMobApi.withApi("https://core.") { api ->
            api.createOrder(pref.gameId(), sku, transit, null, null, pref.sessionToken()).enqueue({ order ->
                if (order.status == "paid" && order.purchaseToken != null) {
                    // The product id is the sku, else the transit key.
                    onSuccess(Transaction(sku ?: transit?.key, order.purchaseToken))
                } else {
                    // A pending order, or a paid one without a token, fails with the order id;
                    // request failures reach onError directly.
                    onError(BillingException("Order ${order.id} is not paid."))
                }
            }, onError)
        }
    }
}
