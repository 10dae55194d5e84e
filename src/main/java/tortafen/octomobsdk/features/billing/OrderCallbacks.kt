/*
 * Callback pairs for the standalone payment paths. Both success callbacks hand the transaction to
 * Pay.completePurchase with its product id, or "" when the store gave none. Both error callbacks
 * go through onOrderError, so a server status becomes the reported code.
 */
package tortafen.octomobsdk.features.billing

/** Standalone payment of transit data alone: the result of StandalonePayment.start. */
class OrderSuccessCallback(private val pay: Pay) : (Transaction) -> Unit {
    override fun invoke(transaction: Transaction) = pay.completePurchase(transaction.productId ?: "", transaction)
}

class OrderErrorCallback(private val pay: Pay) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) = onOrderError(pay, e)
}

/** Standalone payment of a sku: the result of StandalonePayment.start. */
class SkuSuccessCallback(private val pay: Pay) : (Transaction) -> Unit {
    override fun invoke(transaction: Transaction) = pay.completePurchase(transaction.productId ?: "", transaction)
}

class SkuErrorCallback(private val pay: Pay) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) = onOrderError(pay, e)
}
