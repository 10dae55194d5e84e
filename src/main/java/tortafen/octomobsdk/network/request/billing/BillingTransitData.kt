package tortafen.octomobsdk.network.request.billing

/** A key and value the game sends along with an OctoMob order, e.g. ("orderId", the platform's order id). */
data class BillingTransitData(val key: String, val value: String?)
