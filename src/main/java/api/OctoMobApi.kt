/*
 * Builds the requests to the core server: each public method turns its arguments into a map of
 * string fields, and post wraps that map with the base URL, the shared skey and an optional
 * session token in an ApiCall typed to the reply class. A client exists only inside withApi, which
 * reads the domain and key from PrefGame when it runs. Every reply class gives each field a
 * default, so Gson can build it even when the server leaves a field out.
 */
package api

import com.google.gson.annotations.SerializedName
import network.ApiCall
import requests.PingPurchaseRequest
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefGame

/**
 * Client of the OctoMob core server at [baseUrl] ("https://core." + the domain given to init).
 * Replies are JSON objects (or arrays); a failure has a non-2xx status and {"error": "..."}.
 */
class OctoMobApi private constructor(private val baseUrl: String, private val skey: String) {

    /**
     * withApi is the only way to get a client, because the constructor is private.
     */
    companion object {
        /** Hands [block] a client for the server at [prefix] + the domain from init. */
        fun withApi(prefix: String, block: (OctoMobApi) -> Unit) {
            // The domain and skey are read again on each call, so a change in PrefGame applies to
            // the next withApi.
            block(OctoMobApi(prefix + PrefGame.instance.domain(), PrefGame.instance.skey()))
        }
    }

    /**
     * All requests share the client's skey. A null token means the call is made without a session,
     * as authenticate does.
     */
    private fun <T> post(path: String, params: Map<String, String?>, token: String?, type: Class<T>) =
            ApiCall(baseUrl + path, params, token, skey, type)

    /** The device's current player, made on its first call; a new session. */
    fun authenticate(deviceId: String): ApiCall<AuthSession> =
            post("/api/auth", mapOf("device_id" to deviceId), null, AuthSession::class.java)

    /** A new player for this device, which becomes its current one; the session of [token] ends. */
    fun switchPlayer(deviceId: String, token: String?): ApiCall<AuthSession> =
            post("/api/auth/switch", mapOf("device_id" to deviceId), token, AuthSession::class.java)

    /**
     * Ack has no fields, so the only result here is whether the call succeeded or failed.
     */
    fun logout(token: String?): ApiCall<Ack> = post("/api/auth/logout", emptyMap(), token, Ack::class.java)

    /** The game is the one whose key signed the request, so events can go before authentication. */
    fun event(deviceId: String, name: String, data: String?, token: String?): ApiCall<Ack> =
            post("/api/events", mapOf("device_id" to deviceId, "name" to name, "data" to data), token, Ack::class.java)

    /**
     * Absent options are sent as null. A null transit makes both transit_key and transit_value
     * null, and an amount such as 500 is sent as the text "500".
     */
    fun createOrder(gameId: String, sku: String?, transit: BillingTransitData?, amount: Int?, payload: String?, token: String?): ApiCall<Order> =
            post("/api/games/$gameId/orders", mapOf(
                    "sku" to sku,
                    "transit_key" to transit?.key,
                    "transit_value" to transit?.value,
                    "amount" to amount?.toString(),
                    "payload" to payload
            ), token, Order::class.java)

    /**
     * transactionId is sent as its decimal text. The reply is read as a transaction id and a
     * status.
     */
    fun ping(gameId: String, body: PingPurchaseRequest, token: String?): ApiCall<PingReply> =
            post("/api/games/$gameId/purchases/ping", mapOf(
                    "transaction_id" to body.transactionId.toString(),
                    "purchase_token" to body.purchaseToken
            ), token, PingReply::class.java)
}

/**
 * A zero or empty default stands for a field that the reply did not include.
 */
class AuthSession(
        @SerializedName("user_id") val userId: Long = 0,
        @SerializedName("game_id") val gameId: String = "",
        val token: String = "",
        val signature: String = ""
)

class Ack

class Order(
        val id: Long = 0,
        val sku: String? = null,
        val status: String = "",
        @SerializedName("purchase_token") val purchaseToken: String? = null
)

/**
 * A missing transaction_id reads as 0 and a missing status reads as empty text.
 */
class PingReply(@SerializedName("transaction_id") val transactionId: Long = 0, val status: String = "")
