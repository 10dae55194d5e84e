/*
 * Converts an event's data to a string and sends it with this device's id and the current session
 * token. The session token is null before authentication or after logout. Success is ignored, and
 * a failure is only logged, never retried here.
 */
package tortafen.octomobsdk.events

import android.util.Log
import api.OctoMobApi
import com.google.gson.Gson
import network.enqueue
import tortafen.octomobsdk.shared.PrefGame

/**
 * Sends the event [name] with [data] (as JSON; a string goes as it is) to the OctoMob server,
 * for this device and, once authenticated, its player.
 */
fun sendAnalyticEvent(name: String, data: Any? = null) {
    // Null and strings pass unchanged, so "4" is sent as 4 rather than re-quoted. Anything else
    // goes through Gson, so mapOf("a" to 1) becomes {"a":1}; if Gson throws, toString is sent
    // instead.
    val json = try {
        if (data == null || data is String) data else Gson().toJson(data)
    } catch (e: Exception) {
        data.toString()
    }
    val pref = PrefGame.instance
    OctoMobApi.withApi("https://core.") { api ->
        api.event(pref.deviceId(), name, json, pref.sessionToken())
                .enqueue({ }, { e -> Log.e("TortaFen.Events", "Event $name not sent: ${e.message}") })
    }
}
