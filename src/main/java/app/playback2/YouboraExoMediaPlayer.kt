/*
 * Wraps ExoMediaPlayer so that one YouboraPlugin follows the player through attach, release and
 * cleanup. The plugin is built once at construction from OptionsDelegate base options. It shares
 * that plugin, the options delegate and the error reporter with the YouboraPlayerListener
 * registered in init, which updates options and reports errors on media events. Each attachPlayer
 * binds a Media3Adapter to the new ExoPlayer and creates it only the first time, while
 * releasePlayer unbinds and drops the adapters so the next attach creates them again.
 */
package app.playback2

import android.content.Context
import android.os.Handler
import androidx.media3.exoplayer.ExoPlayer
import app.player.ExoMediaPlayer
import app.player.PlaybackSettings
import app.player.analytics.AdAdapter
import analytics.YouboraPlugin
import org.slf4j.LoggerFactory

/**
 * ExoMediaPlayer with Youbora analytics attached.
 */
internal class YouboraExoMediaPlayer(
    context: Context,
    handler: Handler,
    exoMediaPlayerCallbackOrigin: PlaybackSettings,
    private val youboraConfig: YouboraConfig,
    youboraCallback: app.playback2.PlayerListener
) : ExoMediaPlayer(context, handler, exoMediaPlayerCallbackOrigin) {

    /**
     * Null until the first attachPlayer and again after each releasePlayer.
     */
    private var playerAdapter: Media3Adapter? = null
    private var adAdapter: AdAdapter? = null

    /**
     * Shared refs between callback and adapters.
     */
    private val optionsDelegate = OptionsDelegate( context, youboraConfig, youboraCallback )
    /**
     * Must follow optionsDelegate, since property initializers run in declaration order; the
     * starting options reflect the callback's state at construction.
     */
    private val plugin: YouboraPlugin = YouboraPlugin( optionsDelegate.buildOptions(),context )
    private val errorReporter = YouboraErrorReporter( plugin, youboraCallback )

    init {
        addPlayerEventListener( YouboraPlayerListener( plugin, errorReporter, optionsDelegate ) )
    }

    override fun attachPlayer(exoMediaPlayer: ExoPlayer) {
        super.attachPlayer(exoMediaPlayer)

        if ( playerAdapter != null ) {
            // Reuse the existing youbora adapter with the new player
            playerAdapter!!.setPlayer(exoMediaPlayer)
        } else {
            // First youbora adapter creation
            playerAdapter = Media3Adapter(exoMediaPlayer).also {
                // The bandwidth meter is set only on first creation, and a reused adapter only
                // gets the new player.
                it.setBandwidthMeter(getBandwidthMeterInstance())
                plugin.setAdapter(it)
            }
        }

        if ( youboraConfig.getEnableAd() ) {
            if ( adAdapter != null ) {
                // Reuse the existing youbora ad adapter with the new player
                adAdapter!!.setPlayer(exoMediaPlayer)
            } else {
                // First youbora ad adapter creation
                adAdapter = AdAdapter(exoMediaPlayer).also {
                    plugin.setAdsAdapter(it)
                }
            }
            // Reached on every attach with ads enabled, after the ad adapter is registered, so
            // enableAd true makes attaching fail.
            throw IllegalStateException( "Media3 Player with Ad is not yet supported by Youbora. Setup YouboraConfig.enableAd to false or wait for next player release." )
        }
    }

    /**
     * Adapters are unbound from the player before the plugin removes them and before the
     * superclass releases the player.
     */
    override fun releasePlayer(exoMediaPlayer: ExoPlayer) {
        // Unbind player before release plugin
        playerAdapter?.setPlayer(null)
        adAdapter?.setPlayer(null)
        plugin.removeAdapter(true)
        playerAdapter = null
        adAdapter = null
        super.releasePlayer(exoMediaPlayer)
    }

    override fun cleanup() {
        // Resets plugin state before the superclass cleanup; the adapter fields are left as they
        // are.
        plugin.reset()
        super.cleanup()
    }

    companion object {
        private val logger = LoggerFactory.getLogger( YouboraExoMediaPlayer::class.java )
    }
}
