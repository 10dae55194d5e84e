/*
 * Publishes the game's events as text: the value is turned into its toString form before sending,
 * so it is never JSON-encoded.
 */
package tortafen.octomobsdk.features.analytics

import tortafen.octomobsdk.events.sendAnalyticEvent

/** The game's own events (e.g. game.levelUp with the level), published to the OctoMob server. */
class Analytic {

    fun pubEvent(name: String, value: Any?) = sendAnalyticEvent(name, value?.toString())
}
