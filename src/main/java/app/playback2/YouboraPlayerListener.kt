/*
 * Turns PlayerEventListener callbacks into updates of the shared YouboraPlugin options and into
 * error reports. On a media reload it may reset the plugin, installs freshly built media options,
 * then overlays the title and license URL. Later callbacks such as volume changes and blocked
 * requests edit those options in place, so the next reload's setOptions supersedes them. Error
 * callbacks go to YouboraErrorReporter: media errors through criticality handling, and player
 * errors with an exception to the callback's onError.
 */
package app.playback2

import app.player4.MediaPlayer2
import app.player4.PlayerEventListener
import com.dalrera.android.tv.v2.model.MediaPlayerError
import analytics.YouboraPlugin
import org.slf4j.LoggerFactory

internal class YouboraPlayerListener(
    private val plugin: YouboraPlugin,
    private val errorReporter: YouboraErrorReporter,
    private val optionsDelegate: OptionsDelegate,
) : PlayerEventListener {

    /**
     * Host of the stream URI from the latest reload that had a stream; null when that URI is null.
     */
    private var currentHost: String? = null

    override fun onMediaReloading( mediaInfo: PlayerEventListener.MediaInfo2, mediaPlayer: MediaPlayer2,reloadingType: MediaPlayer2.ReloadPolicy ) {
        // Only handle media with a stream
        val mediaStream = mediaInfo.mediaStream
        if ( mediaStream != null ) {
            // The plugin resets only for NONE and RELOAD_WITH_ERROR_COUNTER_RESET; other reload
            // policies keep the session and only refresh options.
            if ( reloadingType == MediaPlayer2.ReloadPolicy.NONE || reloadingType == MediaPlayer2.ReloadPolicy.RELOAD_WITH_ERROR_COUNTER_RESET ) {
                plugin.reset()
            }

            // Force refresh of aggregated options
            plugin.setOptions(optionsDelegate.buildMediaOptions( mediaInfo ) )

            // Title
            val title = mediaInfo.title
            // A null title or license URL is skipped rather than written over the built options.
            if (title != null) {
                plugin.getOptions().setTitle(title)
            }

            // DRM URL
            val drmConfiguration = mediaInfo.licenseUrl
            if (drmConfiguration != null) {
                plugin.getOptions().setLicenseUrl(drmConfiguration)
            }

            currentHost = mediaStream.streamUri?.host
        }
    }

    override fun onMediaError(mediaPlayerError: MediaPlayerError) {
        errorReporter.handlePlayerError(mediaPlayerError)
    }

    override fun onVolumeChanged(volume: Int) {
        plugin.getOptions().setVolume(volume.toLong())
    }

    override fun onPlayerError(
        mediaPlayerError: MediaPlayerError,
        exception: Exception
    ) {
        errorReporter.reportException(mediaPlayerError, exception)
    }

    override fun onRequestBlocked(url: String, host: String, isMediaUrl: Boolean) {
        // Only blocked media URLs update options, and other blocked requests are ignored.
        if ( isMediaUrl ) {
            plugin.getOptions().setContentResource(url)
            plugin.getOptions().setRequestUrl(url)

            // For a host such as farm1-id2-dt3-mac4.stream.example, the four word groups are
            // captured and only the first and fourth, farm1 and mac4, are stored; a host that does
            // not match leaves both fields unchanged.
            val match = "([\\w]+)-([\\w]+)-([\\w]+)-([\\w]+).stream.example".toRegex().find(host)
            if ( match != null ) {
                val (smiFarm, irdStid, minidt, mac) = match.destructured
                plugin.getOptions().setSmiFarm( smiFarm )
                plugin.getOptions().setMacAddress( mac )
            }
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger( YouboraPlayerListener::class.java )
    }
}
