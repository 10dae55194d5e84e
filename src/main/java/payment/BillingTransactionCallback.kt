/*
 * Creates the OctoMob order for one purchase and, when the server returns it, starts the Play
 * Billing flow for that order. A failed order request goes to onOrderError instead.
 */
package payment

import api.OctoMobApi
import network.enqueue
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.launchBillingFlow
import tortafen.octomobsdk.features.billing.onOrderError
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefGame
import ui.PayFragment

/**
 * A billing transaction of [amount] for [sku]: the OctoMob order carries the game's [orderId] and
 * [payload]; then the Play Billing flow opens and the "Pay" fragment stops loading.
 */
class BillingTransactionCallback(
        private val pay: Pay,
        private val amount: Int,
        private val payload: String,
        private val sku: String,
        private val orderId: String,
        private val payFragment: PayFragment?
) : (OctoMobApi) -> Unit {

    override fun invoke(api: OctoMobApi) {
        val pref = PrefGame.instance
        // The game's order id travels as transit data under the key "orderId", together with the
        // stored game id and session token.
        api.createOrder(pref.gameId(), sku, BillingTransitData("orderId", orderId), amount, payload, pref.sessionToken())
                .enqueue({ order ->
                    payFragment?.showLoading(false)
                    launchBillingFlow(pay, order)
                }, { e ->
                    payFragment?.showLoading(false)
                    onOrderError(pay, e)
                })
    }
}
