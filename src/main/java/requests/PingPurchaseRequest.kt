package requests

/** Asks the OctoMob server to verify a store purchase against the OctoMob order (transaction) it paid. */
data class PingPurchaseRequest(val transactionId: Long, val purchaseToken: String)
