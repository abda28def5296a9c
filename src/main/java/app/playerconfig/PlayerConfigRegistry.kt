package app.playerconfig

import app.player.PlaybackSettings

/**
 * Holds the playback settings the app built for its players (the container registers them once,
 * when it first builds them), so that what plays outside a player manager finds the same settings.
 */
object PlayerConfigRegistry {

    /** The settings registered last; null until the container builds them. */
    @Volatile
    var current: PlaybackSettings? = null
        private set

    fun register(config: PlaybackSettings) {
        current = config
    }
}
