/*
 * Holds the SDK's single helper, which init creates after storing the key and server URL in
 * PrefGame. register must follow init and binds the game's activity and callback: it replaces any
 * earlier Pay, registers billing and authenticates the device. Authentication, account switching
 * and logout run as enqueued ApiCalls, and their results arrive on the main thread. Each result
 * goes to whichever callback is registered when it arrives.
 */
package tortafen.octomobsdk

import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.FragmentActivity
import api.AuthSession
import api.OctoMobApi
import network.ApiCall
import network.enqueue
import sdk.SdkReadiness
import tortafen.octomobsdk.features.analytics.Analytic
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PublishType

/**
 * The OctoMob SDK's entry point. [init] once with the SDK key and the server's domain, then
 * [register] the game's activity: billing starts and this device's player authenticates with the
 * OctoMob core server ("https://core." + domain).
 */
class TortaFenHelper private constructor(internal val application: Application) {

    companion object {
        private const val TAG = "TortaFen"
        private var instance: TortaFenHelper? = null

        @JvmStatic
        fun init(application: Application, skey: String, url: String) {
            PrefGame.init(application)
            PrefAnalytics.init(application)
            PrefGame.instance.setInit(skey, url)
            instance = TortaFenHelper(application)
        }

        @JvmStatic
        fun getInstance(): TortaFenHelper =
                instance ?: throw IllegalStateException("Call TortaFenHelper.init(application, skey, url) first.")
    }

    /**
     * Read when each result arrives, not when the request starts, so results that arrive after
     * unRegister are dropped.
     */
    internal var callBack: TortaFen.TortaFenCallBack? = null
        private set
    private var activity: FragmentActivity? = null
    private var pay: Pay? = null
    private val analytic = Analytic()
    private val main = Handler(Looper.getMainLooper())

    fun setPublishType(type: PublishType) = PrefGame.instance.setPublishType(type)

    fun register(activity: FragmentActivity, callBack: TortaFen.TortaFenCallBack) {
        this.activity = activity
        this.callBack = callBack
        // Any earlier Pay is unregistered before its replacement is made, so repeated register
        // calls leave one current Pay.
        pay?.unRegister()
        pay = Pay(callBack).also { it.registerBilling(activity) }
        // Runs after callBack is set, so the authentication result reaches this callback.
        login()
    }

    fun unRegister() {
        pay?.unRegister()
        activity = null
        callBack = null
    }

    /** The authenticated player's id; 0 before any authentication. */
    fun getUserID(): Long = PrefGame.instance.userId()

    fun getAnalytic(): Analytic = analytic

    /**
     * Without register, this creates a Pay with the current, possibly null, callback, and billing
     * is never registered for it.
     */
    fun getPay(): Pay = pay ?: Pay(callBack).also { pay = it }

    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        pay?.activityResult(requestCode, resultCode, data)
    }

    /** The player's menu: switch account, log out, exit the game. */
    fun showActionsMenu() {
        val activity = activity
        if (activity == null) {
            Log.e(TAG, "Call register(activity) method first.")
            return
        }
        main.post {
            // The activity may finish between the post and its run; then no dialog is shown.
            if (activity.isFinishing) return@post
            AlertDialog.Builder(activity)
                    .setItems(arrayOf("Switch account", "Log out", "Exit game")) { _, which ->
                        when (which) {
                            0 -> switchAccount()
                            1 -> logout()
                            2 -> activity.finish()
                        }
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
        }
    }

    /** Another player for this device authenticates, and the current session ends. */
    private fun switchAccount() {
        // Sends the device id and the current session token; on success the new session replaces
        // the stored one just as login does.
        authenticate { api -> api.switchPlayer(PrefGame.instance.deviceId(), PrefGame.instance.sessionToken()) }
    }

    /** The session ends at the server and here; then the device's player authenticates anew (onUserAuthSuccess). */
    private fun logout() {
        // Read before clearSession, because the server call still needs it.
        val token = PrefGame.instance.sessionToken()
        PrefGame.instance.clearSession()
        SdkReadiness.ready = false
        // login runs after the server call whether it succeeds or fails, so the device always
        // tries for a new session.
        OctoMobApi.withApi("https://core.") { api ->
            api.logout(token).enqueue({ login() }, { e -> Log.e(TAG, "Logout at the server failed: ${e.message}"); login() })
        }
    }

    private fun login() = authenticate { api -> api.authenticate(PrefGame.instance.deviceId()) }

    private fun authenticate(call: (OctoMobApi) -> ApiCall<AuthSession>) {
        OctoMobApi.withApi("https://core.") { api ->
            call(api).enqueue({ session ->
                PrefGame.instance.setSession(session.gameId, session.userId, session.token)
                // Only success sets the flag; a failure leaves it as it was and just reports the
                // error.
                SdkReadiness.ready = true
                callBack?.onUserAuthSuccess(session.userId, session.signature)
            }, { e -> callBack?.onUserAuthFailure(e) })
        }
    }
}
