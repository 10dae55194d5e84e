/*
 * Keeps two string lists in their own preferences file, separate from PrefGame's. Each list is
 * read once when the instance is built and written back in full after every change. init must run
 * before instance is read, or the lateinit access throws.
 */
package tortafen.octomobsdk.shared

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Billing records kept across restarts: purchase tokens still to be consumed, and the purchases
 * made ("token!++!transactionId").
 */
class PrefAnalytics private constructor(private val prefs: SharedPreferences) {

    companion object {
        lateinit var instance: PrefAnalytics
            private set

        internal fun init(context: Context) {
            instance = PrefAnalytics(context.getSharedPreferences("octomob_analytics", Context.MODE_PRIVATE))
        }
    }

    /**
     * One record here is "token!++!transactionId": "tok1!++!1001" splits on "!\\+\\+!" into tok1
     * and 1001, as the pay test does.
     */
    private val pendingConsumeTokens = StoredList(prefs, "pending_consume_tokens")
    private val purchaseRecords = StoredList(prefs, "purchase_records")

    /**
     * Returns the live list, not a copy, so a caller's add or remove is saved straight away.
     */
    fun pendingConsumeTokens(): MutableList<String> = pendingConsumeTokens

    fun purchaseRecords(): MutableList<String> = purchaseRecords

    /** A list of strings written back to the preferences on every change. */
    private class StoredList(private val prefs: SharedPreferences, private val key: String) : AbstractMutableList<String>() {
        /**
         * A missing key, or a stored value that Gson reads as null, starts an empty list.
         */
        private val items: MutableList<String> =
                prefs.getString(key, null)?.let { Gson().fromJson<MutableList<String>>(it, object : TypeToken<MutableList<String>>() {}.type) }
                        ?: mutableListOf()

        override val size: Int
            @Synchronized get() = items.size

        /**
         * Each single operation locks on this list; a caller iterating while another thread
         * changes it gets no lock across the whole loop.
         */
        @Synchronized
        override fun get(index: Int): String = items[index]

        /**
         * The inherited add(element), remove(element) and clear reach these overrides, so every
         * way of changing the list ends in save.
         */
        @Synchronized
        override fun add(index: Int, element: String) {
            items.add(index, element)
            save()
        }

        @Synchronized
        override fun removeAt(index: Int): String = items.removeAt(index).also { save() }

        @Synchronized
        override fun set(index: Int, element: String): String = items.set(index, element).also { save() }

        /**
         * Writes the whole list as JSON; apply changes the in-memory preferences at once and
         * writes to disk later.
         */
        private fun save() = prefs.edit().putString(key, Gson().toJson(items)).apply()
    }
}
