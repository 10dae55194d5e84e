/*
 * One volatile flag that TortaFenHelper writes around authentication and logout, readable from any
 * thread.
 */
package sdk

/** The SDK is ready once the player has authenticated; a logout or failed authentication ends it. */
object SdkReadiness {

    @Volatile
    internal var ready = false

    fun isReady(): Boolean = ready
}
