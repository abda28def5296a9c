// Stand-in for the player adapter of the playback-quality reporting SDK (not served by Maven
// Central): the base of the adapters that tell the SDK's plugin what the player does (buffering,
// ready, stopped, errors). An adapter that is also a Media3 Player.Listener is registered on the
// player it is given.
package app.player.analytics

import androidx.media3.common.Player
import androidx.media3.exoplayer.upstream.BandwidthMeter

open class PlayerAdapter<T>(player: T?) {

    /** What the adapter reports to (set by the plugin it is given to). */
    interface Reporter {
        fun onAdapterEvent(adapter: PlayerAdapter<*>, event: String, params: Map<String, String?>)
    }

    /** The adapter's settings: a disabled adapter reports nothing. */
    class Config {
        private var enabled = true
        fun isEnabled(): Boolean = enabled
        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }
    }

    private var player: T? = null
    private var bandwidthMeter: BandwidthMeter? = null
    private val config = Config()
    internal var reporter: Reporter? = null

    init {
        setPlayer(player)
    }

    fun getPlayer(): T? = player

    fun setPlayer(player: T?) {
        this.player?.let { old -> if (old is Player && this is Player.Listener) old.removeListener(this) }
        this.player = player
        player?.let { new -> if (new is Player && this is Player.Listener) new.addListener(this) }
    }

    fun getConfig(): Config = config

    open fun getPlayerName(): String = "unknown"

    fun setBandwidthMeter(bandwidthMeter: BandwidthMeter?) {
        this.bandwidthMeter = bandwidthMeter
    }

    /** The bitrate the bandwidth meter estimates, in bits per second, or null without a meter. */
    fun getBitrateEstimate(): Long? = bandwidthMeter?.bitrateEstimate

    fun fireBufferBegin() = fire("bufferBegin")

    fun fireBufferEnd() = fire("bufferEnd")

    fun fireStop() = fire("stop")

    fun firePause() = fire("pause")

    fun fireResume() = fire("resume")

    fun fireError(code: String?, message: String?, metadata: String?) =
        fire("error", mapOf("errorCode" to code, "msg" to message, "errorMetadata" to metadata))

    /** Reports an error the player met (from its analytics listener). */
    fun reportError(error: String?, errorMsg: String?) = fireError(error, errorMsg, null)

    /** The player started over: the view in progress ends and a new one begins. */
    fun restart() {
        fire("stop")
        fire("bufferBegin")
    }

    private fun fire(event: String, params: Map<String, String?> = emptyMap()) {
        if (!config.isEnabled()) return
        reporter?.onAdapterEvent(this, event, params)
    }
}
