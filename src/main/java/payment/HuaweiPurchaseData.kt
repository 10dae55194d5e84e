package payment

/** The fields read from Huawei IAP's inAppPurchaseData JSON. */
class HuaweiPurchaseData(val productId: String? = null, val purchaseToken: String? = null)
