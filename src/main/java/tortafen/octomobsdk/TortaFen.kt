/*
 * Declares the callback interface the game implements. Every SDK outcome, whether billing,
 * authentication, server or language changes, is delivered through one of its methods.
 */
package tortafen.octomobsdk

import tortafen.octomobsdk.features.billing.Transaction

/**
 * The OctoMob SDK's results reach the game through [TortaFenCallBack], handed to
 * [TortaFenHelper.register].
 */
object TortaFen {

    interface TortaFenCallBack {
        fun onPayError(errorCode: Int, error: Throwable?)
        fun onPayReady()
        /**
         * transaction may be null, so a purchase does not always come with one.
         */
        fun onPurchased(productId: String, transaction: Transaction?)
        fun onUserAuthFailure(error: Throwable)

        /**
         * @param signature JSON object with the string fields game_user_id and session_key
         */
        fun onUserAuthSuccess(userId: Long, signature: String)
        fun onServerChanged(serverDomain: String)
        fun onServerChangeError(error: Throwable?)
        fun onLanguageChanged(lang: String)
    }
}
