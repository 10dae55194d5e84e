/*
 * Persists the SDK's identity and session values in a single preferences file, each read with a
 * default when unset. init must run before instance is used. deviceId is created on first use and
 * never replaced. setSession writes the game id, user id and token in one edit, and clearSession
 * removes only the token.
 */
package tortafen.octomobsdk.shared

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/**
 * What init and authentication keep, in SharedPreferences so it survives restarts: the key and
 * domain from init, the publish type, this device's id, and the authenticated player's game id,
 * user id and session token.
 */
class PrefGame private constructor(private val prefs: SharedPreferences) {

    companion object {
        lateinit var instance: PrefGame
            private set

        internal fun init(context: Context) {
            instance = PrefGame(context.getSharedPreferences("octomob_game", Context.MODE_PRIVATE))
        }
    }

    /**
     * Defaults to GOOGLE when nothing is stored; a stored name that is not a PublishType constant
     * makes valueOf throw.
     */
    fun publishType(): PublishType =
            PublishType.valueOf(prefs.getString("publish_type", null) ?: PublishType.GOOGLE.name)

    internal fun setPublishType(type: PublishType) = prefs.edit().putString("publish_type", type.name).apply()

    /**
     * Both return "" until setInit has run.
     */
    internal fun skey(): String = prefs.getString("skey", null) ?: ""

    internal fun domain(): String = prefs.getString("domain", null) ?: ""

    internal fun setInit(skey: String, domain: String) =
            prefs.edit().putString("skey", skey).putString("domain", domain).apply()

    /** A random id made on first use and kept: the server knows this device's players by it. */
    @Synchronized
    internal fun deviceId(): String {
        prefs.getString("device_id", null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString("device_id", id).apply()
        return id
    }

    /**
     * Returns "" before any session has been set.
     */
    fun gameId(): String = prefs.getString("game_id", null) ?: ""

    /**
     * Null before any session and after clearSession, and that null is what sendAnalyticEvent then
     * sends.
     */
    fun sessionToken(): String? = prefs.getString("session_token", null)

    /**
     * Reads 0 when no session was ever set, and keeps its value after clearSession.
     */
    internal fun userId(): Long = prefs.getLong("user_id", 0L)

    internal fun setSession(gameId: String, userId: Long, token: String) =
            prefs.edit()
                    .putString("game_id", gameId)
                    .putLong("user_id", userId)
                    .putString("session_token", token)
                    .apply()

    /** After a logout the player id stays known; the session is gone. */
    internal fun clearSession() = prefs.edit().remove("session_token").apply()
}
