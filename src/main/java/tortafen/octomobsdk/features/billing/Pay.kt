/*
 * Runs in-app payments through Google Play billing, Huawei IAP or a standalone payment flow and
 * reports each outcome to an optional TortaFen callback and to analytics. registerBilling must run
 * first: it stores the activity and builds the Google client, whose listener receives finished
 * purchases. pay checks readiness, sets the in-progress flag and routes by sku and publish type.
 * Google purchases arrive in the update listener and Huawei results in activityResult, and both
 * end in completePurchase or onErrorProcess, which clear the in-progress flags so a new payment
 * can start. Purchase tokens and purchase records are kept in PrefAnalytics, and records are
 * pinged to the backend.
 */
package tortafen.octomobsdk.features.billing

import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import api.OctoMobApi
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.devtodev.core.DevToDev
import com.google.gson.Gson
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import errors.BillingException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import network.enqueue
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PublishType
import payment.BillingConnectionListener
import payment.BillingTransactionCallback
import payment.HuaweiPurchaseData
import payment.HuaweiPurchaseProcessor
import payment.OwnedPurchasesFailureListener
import payment.OwnedPurchasesSuccessListener
import requests.PingPurchaseRequest
import sdk.ConnectionCheck
import sdk.SdkReadiness
import sdk.StandalonePayment
import ui.PayFragment

/**
 * callBack may be null; every notification uses a safe call, so without it outcomes are only
 * logged and sent as analytics events.
 */
@Suppress("unused")
class Pay(private val callBack: TortaFen.TortaFenCallBack?) {

    /**
     * Every purchase in an OK batch is first queued for consumption and then reported as
     * completed, so the callback can fire before the asynchronous consume has finished.
     */
    private val purchasesUpdatedListener = object : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(responseCode: BillingResult, purchases: MutableList<Purchase>?) {
            Log.d("TortaFen.Pay", "Purchases was updated with result ${responseCode.debugMessage} ${purchases?.joinToString(";") { it.skus.first() }}")
            when {
                responseCode.responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
                    purchases.forEach { purchase ->
                        consumePurchase(purchase.purchaseToken, purchase)
                        if (currentTransactionId == null) {
                            currentTransactionId = purchase.accountIdentifiers?.obfuscatedAccountId?.split(":")?.last()?.toLongOrNull()
                        }
                        completePurchase(purchase.skus.first(), Transaction().mapTransaction(purchase))
                    }
                }
                // A cancel reports Google's own response code to the callback and, unlike other
                // failures, sends no google_billing_error event.
                responseCode.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                    onErrorProcess(responseCode.responseCode, BillingException("User was cancel the payment."))
                }
                else -> {
                    // Every other code lands here, including OK with a null purchase list.
                    onErrorProcess(responseCode.responseCode, BillingException(responseCode.debugMessage))
                    sendAnalyticEvent(
                            "google_billing_error",
                            mapOf(
                                    "data" to responseCode,
                                    "code" to responseCode.responseCode,
                                    "purchases" to purchases?.joinToString(";")
                            )
                    )
                }
            }
        }
    }

    /**
     * Joins a purchase token and a transaction id in stored records, for example "tok!++!42"; a
     * missing id is written as "tok!++!null".
     */
    internal val TRANS_DELIMITER = "!++!"
    /**
     * isProcess blocks overlapping pay calls and isProcessTransaction blocks overlapping
     * initBillingTransaction calls; completePurchase and onErrorProcess reset both, and the
     * offline branch of pay resets isProcess.
     */
    private var isProcess = false
    private var isProcessTransaction = false
    internal var billingClient: BillingClient? = null
    /**
     * Set only by registerBilling; pay, activityResult or initBillingTransaction called earlier
     * throw UninitializedPropertyAccessException.
     */
    internal lateinit var activity: FragmentActivity
    /**
     * Written into every purchase record, and when non-null it is the id sent by pingPurchase.
     */
    var currentTransactionId: Long? = null

    internal var onReady: (() -> Unit)? = null

    /**
     * Only request code 6666 is handled, as a Huawei purchase result; other codes are ignored, and
     * null data is logged without notifying the callback.
     */
    internal fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            6666 -> {
                if (data == null) {
                    Log.e("Huawei onActivityResult", "data is null")
                    return
                }

                val info = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data)
                when (info.returnCode) {
                    OrderStatusCode.ORDER_STATE_SUCCESS -> {
                        // The raw purchase data goes to the processor, and the same JSON is then
                        // parsed with Gson; completion is reported only when it carries a
                        // productId.
                        HuaweiPurchaseProcessor.process(
                                this,
                                inAppPurchaseData = info.inAppPurchaseData
                        )
                        val purchaseData = Gson().fromJson(info.inAppPurchaseData, HuaweiPurchaseData::class.java)
                        purchaseData.productId?.let { completePurchase(it, Transaction().mapTransaction(purchaseData)) }
                    }
                    // An owned product is reported as an error first, and the processor then still
                    // runs on the returned data; any exception it throws is only printed.
                    OrderStatusCode.ORDER_PRODUCT_OWNED -> {
                        Log.e("TortaFen.Pay", "HUAWEI product owned ${OrderStatusCode.ORDER_PRODUCT_OWNED}")
                        onErrorProcess(OrderStatusCode.ORDER_PRODUCT_OWNED, BillingException("HUAWEI product owned"))
                        try {
                            HuaweiPurchaseProcessor.process(
                                    this,
                                    inAppPurchaseData = info.inAppPurchaseData
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    OrderStatusCode.ORDER_STATE_CANCEL -> {
                        Log.e("TortaFen.Pay", "HUAWEI payment was cancelled by user ${OrderStatusCode.ORDER_STATE_CANCEL}")
                        onErrorProcess(OrderStatusCode.ORDER_STATE_CANCEL, BillingException("HUAWEI payment was cancelled by user"))
                    }
                    // After reporting the failure, owned purchases are queried, and the results go
                    // to listeners that receive this Pay.
                    OrderStatusCode.ORDER_STATE_FAILED -> {
                        Log.e("TortaFen.Pay", "HUAWEI payment failed ${OrderStatusCode.ORDER_STATE_FAILED}")
                        onErrorProcess(OrderStatusCode.ORDER_STATE_FAILED, BillingException("HUAWEI payment failed"))
                        val ownedPurchasesReq = OwnedPurchasesReq().apply { priceType = 1 }
                        Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq)
                                .addOnSuccessListener(OwnedPurchasesSuccessListener(this))
                                .addOnFailureListener(OwnedPurchasesFailureListener(this))
                    }
                    else -> {
                        // Any other return code is passed to the callback as it stands.
                        Log.e("TortaFen.Pay", "HUAWEI order unknown result ${info.returnCode}")
                        onErrorProcess(info.returnCode, BillingException("HUAWEI order unknown result"))
                    }
                }
            }
        }
    }

    /**
     * Order matters: the activity is stored before the client that later uses it is built, and the
     * listener is attached at build time so no purchase update is missed. The result of restore is
     * ignored.
     */
    internal fun registerBilling(activity: FragmentActivity) {
        this.activity = activity
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build()

        billingClient?.startConnection(BillingConnectionListener(this))
        restore()
    }

    /**
     * Reconnects the existing client; it does nothing if registerBilling has not run.
     */
    internal fun createBillingConnection() {
        billingClient?.startConnection(BillingConnectionListener(this))
    }

    /**
     * Shows progress on the fragment tagged "Pay" and opens a billing transaction through the API.
     */
    internal fun initBillingTransaction(sku: String, amount: Int, orderId: String, payload: String) {
        // While a transaction is open, further calls are dropped with only a log line, and the
        // caller gets no callback.
        if (isProcessTransaction) {
            Log.e("TortaFen.Pay", "Billing transaction process already started. Please, wait until complete.")
            return
        }
        // If no PayFragment is tagged "Pay", the safe cast gives null, so no loading is shown and
        // the callback receives a null fragment.
        val payFragment = activity.supportFragmentManager?.findFragmentByTag("Pay") as? PayFragment
        payFragment?.showLoading(true)
        OctoMobApi.withApi("https://core.", BillingTransactionCallback(this, amount, payload, sku, orderId, payFragment))
    }

    /**
     * On OK the token leaves the pending set, so that set holds only tokens not yet consumed; on
     * failure the token stays and only an error event is sent.
     */
    private class ConsumeResponseHandler(private val token: String, private val purchase: Purchase?) : ConsumeResponseListener {
        override fun onConsumeResponse(result: BillingResult, outToken: String) {
            when (result.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    PrefAnalytics.instance.pendingConsumeTokens().remove(token)
                    sendAnalyticEvent("google_billing_consume_ok", mapOf("purchase" to purchase?.originalJson, "out_token" to outToken))
                }
                else -> sendAnalyticEvent("google_billing_consume_error", mapOf("purchase" to purchase?.originalJson, "out_token" to outToken, "error" to result.debugMessage, "error_code" to result.responseCode))
            }
        }
    }

    /**
     * Needed for Google billing client.
     */
    private fun consumePurchase(purchaseToken: String, purchase: Purchase?) {
        // The token is stored before the readiness check, so if the client is not ready the
        // purchase stays pending instead of being lost.
        if (!PrefAnalytics.instance.pendingConsumeTokens().contains(purchaseToken)) PrefAnalytics.instance.pendingConsumeTokens().add(purchaseToken)
        if (!checkBilling()) {
            return
        }
        val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
        billingClient?.consumeAsync(consumeParams, ConsumeResponseHandler(purchaseToken, purchase))

        // The SKU details for the purchase's first sku are queried so that SkuDetailsReporter can
        // log the payment amount.
        GlobalScope.async {
            billingClient?.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(listOf(purchase?.skus?.first())).build(), SkuDetailsReporter)
        }
    }

    /**
     * Fails only when a client exists, is not ready and the publish type is GOOGLE. A null client
     * makes isReady null, and null == false is false, so the check passes; other publish types
     * always pass.
     */
    internal fun checkBilling(): Boolean {
        if (billingClient?.isReady == false && PrefGame.instance.publishType() == PublishType.GOOGLE) {
            Log.e("TortaFen.Pay", "Call register(activity) method first.")
            return false
        }
        return true
    }

    /**
     * The record is added and pinged before the callback runs, so a callback that throws still
     * leaves the purchase stored, for example "tok!++!42" followed by a ping with id 42.
     */
    internal fun completePurchase(productId: String, transaction: Transaction?) {
        PrefAnalytics.instance.purchaseRecords().add("${transaction?.purchaseToken}$TRANS_DELIMITER$currentTransactionId")
        currentTransactionId?.let {
            pingPurchase(transaction?.purchaseToken, it)
        }
        callBack?.onPurchased(productId, transaction)

        isProcess = false
        isProcessTransaction = false
        sendAnalyticEvent("billing_purchase", transaction)
    }

    /**
     * Both flags are cleared after the callback, so a pay call made from inside onPayError is
     * still rejected as already started.
     */
    internal fun onErrorProcess(errorCode: Int, error: Throwable?) {
        Log.e("TortaFen.Pay", errorCode.toString())
        error?.printStackTrace()
        callBack?.onPayError(errorCode, error)

        isProcess = false
        isProcessTransaction = false
        sendAnalyticEvent("billing_error", "errorCode=$errorCode ${error?.message}")
    }

    /**
     * Произвести платеж фиксированного размера (sku) или произвольного размера (transit)
     *
     * @param sku SKU покупаемого продукта
     * @param transit суммарный размер платежа (произвольный)
     */

    fun pay(sku: String? = null, transit: BillingTransitData? = null) {
        // The gates run in order: SDK readiness, billing readiness, then the in-progress flag. A
        // rejected call returns without any callback.
        if (!SdkReadiness.isReady()) {
            Log.e("TortaFen.Pay", "Sdk isn't ready yet. Please wait for UserId callback")
            return
        }
        if (!checkBilling()) {
            return
        }
        if (isProcess) {
            Log.e("TortaFen.Pay", "Billing process already started. Please, wait until complete.")
            return
        }
        // Set before the connectivity check, so a second pay call made while that check is pending
        // is rejected.
        isProcess = true
        sendAnalyticEvent("billing_init_payment", mapOf("sku" to sku, "transit" to transit))
        ConnectionCheck { isOnline ->
            if (isOnline) {
                // A null sku always uses the standalone flow with transit alone; with a sku,
                // STANDALONE publishing uses the standalone flow and other publish types create an
                // order through the API.
                if (sku == null) {
                    StandalonePayment.start(activity, transit, null, OrderSuccessCallback(this), OrderErrorCallback(this))
                } else {
                    if (PrefGame.instance.publishType() == PublishType.STANDALONE) {
                        StandalonePayment.start(activity, transit, sku, SkuSuccessCallback(this), SkuErrorCallback(this))
                    } else {
                        OctoMobApi.withApi("https://core.", GoogleOrderCallback(this, sku, transit))
                    }
                }
            } else {
                // Offline clears only isProcess and reports code 503 to the callback directly,
                // without onErrorProcess.
                isProcess = false
                Log.w("TortaFen.Pay", "Internet connection required")
                callBack?.onPayError(503, BillingException("Internet connection required."))
                sendAnalyticEvent("billing_no_internet")
            }
        }
    }

    /**
     * Only GOOGLE and HUAWEI purchases are verified; other publish types return at once.
     */
    internal fun pingPurchase(purchaseToken: String?, transactionId: Long) {
        when (PrefGame.instance.publishType()) {
            PublishType.GOOGLE,
            PublishType.HUAWEI -> Unit
            else -> return
        }
        // With no token nothing is sent, and only an analytics event records the skip.
        if (purchaseToken == null) {
            val msg = "Can not verify payment without purchase token"
            Log.e("TortaFen.Pay", msg)
            sendAnalyticEvent("billing_ping_purchase_error", msg)
            return
        }
        OctoMobApi.withApi("https://core.") { api ->
            val body = PingPurchaseRequest(transactionId, purchaseToken)
            val token = PrefGame.instance.sessionToken()
            // The ping carries the game id, the stored session token and a body holding the
            // transaction id and purchase token.
            api.ping(PrefGame.instance.gameId(), body, token)
                    .enqueue(PingPurchaseSuccess(this), PingPurchaseFailure(this))
        }
    }

    /**
     * Returns only the result of checkBilling.
     */
    internal fun restore(): Boolean {
        if (!checkBilling()) return false

        return true
    }

    /**
     * Requests SUBS details for one sku and launches a billing flow for each detail returned; res
     * receives each launch result and is never invoked when the list is null or empty.
     */
    internal fun subscribe(skuId: String, res: ((BillingResult?) -> Unit)? = null) {
        if (!checkBilling()) {
            return
        }
        val skuDetailsParams = SkuDetailsParams.newBuilder()
        skuDetailsParams.setSkusList(listOf(skuId)).setType(BillingClient.SkuType.SUBS)
        GlobalScope.async {
            billingClient?.querySkuDetailsAsync(skuDetailsParams.build(), SkuDetailsResponseListener { billingResult, skuDetailsList ->
                skuDetailsList?.forEach { skuDetails ->
                    res?.invoke(
                            billingClient?.launchBillingFlow(
                                    activity,
                                    BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                            )
                    )
                }
            })
        }
    }

    internal fun unRegister() {
        // Closes the connection; after this, createBillingConnection can start it again on the
        // same client.
        billingClient?.endConnection()
    }

    private object SkuDetailsReporter : SkuDetailsResponseListener {
        /**
         * For example, priceAmountMicros 1_990_000 gives 1.99f.
         */
        override fun onSkuDetailsResponse(result: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
            skuDetailsList?.forEach { skuDetails ->
                // The formatted price carries a currency sign, so the numeric amount comes from micros
                DevToDev.realPayment(skuDetails.sku, skuDetails.priceAmountMicros / 1_000_000f, skuDetails.title, skuDetails.priceCurrencyCode)
            }
        }
    }
}
