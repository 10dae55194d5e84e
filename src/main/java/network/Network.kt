/*
 * Performs signed form POSTs and parses the JSON reply with Gson into the requested type. execute
 * blocks the calling thread, while enqueue runs it on a shared pool of daemon threads and posts
 * the result or exception back to the main looper. Replies outside 2xx become ApiException with
 * the status code.
 */
package network

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.concurrent.Executors

/** A failed call: the HTTP status (0 when no answer came) and the server's "error" text. */
class ApiException(val status: Int, message: String) : IOException(message)

/**
 * One POST to the OctoMob server: form parameters, signed with the SDK key as
 * sign = sha256hex(values ordered by key + skey) after a timestamp is added, and the session
 * token, when there is one, as a bearer Authorization header. [execute] blocks; use [enqueue].
 */
class ApiCall<T>(
        private val url: String,
        private val params: Map<String, String?>,
        private val token: String?,
        private val skey: String,
        private val type: Class<T>
) {

    fun execute(): T {
        val signed = sortedMapOf<String, String>()
        // Null values are dropped before signing, so they are neither signed nor sent.
        params.forEach { (k, v) -> if (v != null) signed[k] = v }
        signed["timestamp"] = (System.currentTimeMillis() / 1000).toString()
        // The sign is computed before it is inserted, so it covers every other sent field: {b="2",
        // a="1", timestamp="T"} signs "12T" + skey, ordered by the keys a, b, timestamp.
        signed["sign"] = sign(signed, skey)
        val form = signed.entries.joinToString("&") { "${enc(it.key)}=${enc(it.value)}" }

        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            if (token != null) connection.setRequestProperty("Authorization", "Bearer $token")
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
            val status = connection.responseCode
            // errorStream can be null on a failure, which leaves the body empty and the message
            // "HTTP <status>".
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            if (status !in 200..299) {
                // A body that does not parse, is not an object, or has a missing or non-string
                // "error" field gives null here.
                val error = try {
                    Gson().fromJson(body, JsonObject::class.java)?.get("error")?.asString
                } catch (e: Exception) {
                    null
                }
                throw ApiException(status, error ?: "HTTP $status")
            }
            // An empty 2xx body parses to null and also becomes an ApiException.
            return Gson().fromJson(body, type) ?: throw ApiException(status, "Empty reply")
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        fun sign(params: Map<String, String>, skey: String): String {
            val text = params.toSortedMap().values.joinToString("") + skey
            return MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
                    .joinToString("") { "%02x".format(it) }
        }

        private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
    }
}

/**
 * Daemon threads never keep the process alive, and the cached pool grows with the number of
 * concurrent calls.
 */
private val io = Executors.newCachedThreadPool { r -> Thread(r, "octomob-io").apply { isDaemon = true } }

/** Runs the call off the main thread; its result or failure is handed over on the main looper. */
fun <T> ApiCall<T>.enqueue(onSuccess: (T) -> Unit, onFailure: (Throwable) -> Unit) {
    io.execute {
        // Exceptions are caught, so either callback runs on the main thread and may touch the UI.
        val result = try {
            Result.success(execute())
        } catch (e: Exception) {
            Log.e("TortaFen.Network", "Request failed: ${e.message}")
            Result.failure(e)
        }
        Handler(Looper.getMainLooper()).post { result.fold(onSuccess, onFailure) }
    }
}
