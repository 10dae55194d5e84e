/*
 * Holds a store purchase in the one shape that the Google and Huawei paths share. Each
 * mapTransaction overwrites both fields and returns the same object, so a call can be chained
 * straight off the constructor.
 */
package tortafen.octomobsdk.features.billing

import com.android.billingclient.api.Purchase
import payment.HuaweiPurchaseData

/** A store purchase as the game sees it: the product bought and the store's purchase token. */
class Transaction(var productId: String? = null, var purchaseToken: String? = null) {

    fun mapTransaction(purchase: Purchase): Transaction {
        // Only the first sku is kept; a purchase with no skus leaves productId null, which the
        // success callbacks turn into "".
        productId = purchase.skus.firstOrNull()
        purchaseToken = purchase.purchaseToken
        return this
    }

    fun mapTransaction(purchase: HuaweiPurchaseData): Transaction {
        productId = purchase.productId
        purchaseToken = purchase.purchaseToken
        return this
    }

    override fun toString() = "Transaction(productId=$productId, purchaseToken=$purchaseToken)"
}
