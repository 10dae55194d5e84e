/*
 * Runs the Google purchase path. An OctoMob order is created for the player's game, then the
 * store's product details are looked up and the Play Billing screen is opened on the main thread.
 * The order id is stored on Pay before anything can fail, and every failure, from the server or
 * the store, ends in Pay.onErrorProcess with a billing response code.
 */
package tortafen.octomobsdk.features.billing

import android.os.Handler
import android.os.Looper
import api.OctoMobApi
import api.Order
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetailsParams
import errors.BillingException
import network.ApiException
import network.enqueue
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefGame

/**
 * The Google path of [Pay.pay]: makes the OctoMob order for [sku] and [transit], keeps its id in
 * [Pay.currentTransactionId] and launches the Play Billing flow for it.
 */
class GoogleOrderCallback(
        private val pay: Pay,
        private val sku: String?,
        private val transit: BillingTransitData?
) : (OctoMobApi) -> Unit {

    /**
     * Called with the api once it is ready; the order's two null arguments are passed as they
     * stand.
     */
    override fun invoke(api: OctoMobApi) {
        val pref = PrefGame.instance
        api.createOrder(pref.gameId(), sku, transit, null, null, pref.sessionToken())
                .enqueue({ order -> launchBillingFlow(pay, order) }, { e -> onOrderError(pay, e) })
    }
}

/**
 * A server error keeps its HTTP status as the code, so an ApiException with status 409 reports
 * 409; any other throwable reports BillingResponseCode.ERROR.
 */
internal fun onOrderError(pay: Pay, e: Throwable) =
        pay.onErrorProcess((e as? ApiException)?.status ?: BillingClient.BillingResponseCode.ERROR, e)

/**
 * Opens the Play Billing flow for the order's sku. The order id goes as the last ":" part of the
 * obfuscated account id, where the purchase listener reads it back.
 */
internal fun launchBillingFlow(pay: Pay, order: Order) {
    // Set first, so even a missing billing client or an unknown product leaves
    // currentTransactionId changed; the pay test relies on this when a purchase is not paid.
    pay.currentTransactionId = order.id
    val client = pay.billingClient ?: return pay.onErrorProcess(BillingClient.BillingResponseCode.ERROR, BillingException("Call register(activity) method first."))
    val params = SkuDetailsParams.newBuilder().setSkusList(listOf(order.sku)).setType(BillingClient.SkuType.INAPP).build()
    client.querySkuDetailsAsync(params) { result, details ->
        Handler(Looper.getMainLooper()).post {
            val skuDetails = details?.firstOrNull { it.sku == order.sku }
            if (skuDetails == null) {
                // The store answering OK with no matching product becomes ITEM_UNAVAILABLE; any
                // other store code, such as SERVICE_DISCONNECTED, is passed through unchanged.
                val code = if (result.responseCode == BillingClient.BillingResponseCode.OK) BillingClient.BillingResponseCode.ITEM_UNAVAILABLE else result.responseCode
                pay.onErrorProcess(code, BillingException("No product ${order.sku} in the store. ${result.debugMessage}"))
                return@post
            }
            val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId("${PrefGame.instance.userId()}:${order.id}")
                    .build()
            val launch = client.launchBillingFlow(pay.activity, flowParams)
            // Only a failed launch is reported here; after an OK launch the outcome comes from the
            // billing flow itself.
            if (launch.responseCode != BillingClient.BillingResponseCode.OK) {
                pay.onErrorProcess(launch.responseCode, BillingException(launch.debugMessage))
            }
        }
    }
}
