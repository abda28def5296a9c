package app.playback2

import android.content.Context
import android.net.Uri
import com.dalrera.android.tv.v2.model.MediaStream
import app.player4.PlayerEventListener
import analytics.InfinityOptions
import org.slf4j.LoggerFactory

/**
 * Builds YouboraLib options from trackers/callbacks.
 *
 * Responsible for:
 * - Creating base options with app name, account code, and adapter/player versions
 * - Adding media-specific options (bitrate, language, protocols, DRM info, etc.)
 */
internal class OptionsDelegate(
    context: Context,
    private val youboraConfig: YouboraConfig,
    private val youboraCallback: PlayerListener
) {

    /**
     * The theme_style string is read once, at construction, and reused as the app name in every
     * options set.
     */
    private val appName = context.getString( R.string.theme_style )

    /**
     * Build base options for Youbora plugin.
     */
    fun buildOptions(): InfinityOptions {
        val options = InfinityOptions()
        options.setCurrentTitle( youboraCallback.getCurrentTitle() )
        options.setAccountCode( youboraConfig.getAccountCode() )
        options.setAdapterVersion( youboraConfig.getAdapterVersion() )
        options.setPlayerVersion( youboraConfig.getPlayerVersion() )
        options.setAppName( appName )
        options.setEnabled( true )
        options.setResourcePaths( listOf( "content.resource" ) )
        // While playing, the subtitle is cleared and the playing and active flags are set.
        // Otherwise those flags are left at their defaults.
        if ( youboraCallback.isPlaying() ) {
            options.setSubtitle( null )
            options.setPlaying( true )
            options.setActive( true )
        } else {
            val subtitle = youboraCallback.getSubtitle()
            // Fall back to the current id when there is no subtitle
            options.setSubtitle( subtitle ?: youboraCallback.getCurrentId() )
        }
        return options
    }

    /**
     * Build media-specific options from MediaInfo.
     * Called when media changes to update Youbora with new content details.
     */
    fun buildMediaOptions(mediaInfo: PlayerEventListener.MediaInfo2): InfinityOptions {
        // Each media change starts from a fresh base set, so no field from the previous media
        // carries over.
        val options = buildOptions()
        val mediaStream = mediaInfo.mediaStream
        if ( mediaStream != null ) {
            // Live streams report a bitrate of 0.0 and the callback is not asked. Radio still
            // queries it.
            options.setBitrate( if ( mediaStream.type == MediaStream.StreamType.LIVE ) 0.0 else youboraCallback.getBitrate( mediaStream ) )
            options.setLanguage( youboraCallback.getLanguage( mediaStream ) )
            // Both LIVE and RADIO count as live.
            options.setLive( mediaStream.type == MediaStream.StreamType.LIVE || mediaStream.type == MediaStream.StreamType.RADIO )
            options.setSubtitleLabel( youboraCallback.getSubtitleLabel( mediaStream ) )
            options.setAudioLabel( youboraCallback.getAudioLabel( mediaStream ) )
            options.setVideoLabel( youboraCallback.getVideoLabel( mediaStream ) )
            // Disabled media is always "PREVIEW", whatever its type. Enabled media with a null or
            // unmapped type gives null.
            options.setMediaType( if ( mediaInfo.enabled ) {
                mediaStream.type?.toMediaType()
            } else
                "PREVIEW"
            )
            // A null streamUri leaves both the URI and host fields null.
            options.setStreamUri( mediaStream.streamUri?.toString() )
            options.setStreamHost( mediaStream.streamUri?.host )
            // Protocol and streaming protocol get the same name. An unmapped protocol gives null
            // for both.
            options.setProtocol( mediaStream.streamProtocol.toProtocolName() )
            options.setStreamingProtocol( mediaStream.streamProtocol.toProtocolName() )
        }
        try {
            // Both DRM fields take the same name from the security level. This also runs when
            // mediaStream is null.
            options.setDrm( mediaInfo.toMediaType() )
            options.setDrmType( mediaInfo.toMediaType() )
        } catch ( e: Exception ) {
            // Leave DRM fields unset on failure
        }
        return options
    }

    companion object {
        private val logger = LoggerFactory.getLogger( OptionsDelegate::class.java )
    }
}
