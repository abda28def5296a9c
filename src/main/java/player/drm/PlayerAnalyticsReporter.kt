/*
 * Implements the playback callbacks by describing the current stream for reporting and by turning
 * player events into entries in the error manager. The header map and the stream label both branch
 * on the content type, testing ChannelContent first, then Gen8MediaContent, then VodContent, and
 * RadioMediaContent for the label only, so the first matching type wins. The event callbacks each
 * record one PlaybackException2 reason, clear resolved errors when playback is ready, or send one
 * analytics event.
 */
package player.drm

import app.browse.ChannelContent
import app.browse.VodContent
import app.config2.ReportListener
import app.core.AnalyticsEvents
import app.diagnostics.ErrorManager
import app.quavatix.LineSelectionManager
import app.error2.PlaybackException2
import app.error2.PlaybackException2.PlaybackReason
import app.player.PlaybackSettings
import app.radio.RadioMediaContent
import app.servicescore.CoreSettingsProvider
import com.dalrera.android.tv.v2.model.MediaContent
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PlayerAnalyticsReporter(
    private val errorProvider: ErrorManager,
    private val authenticationDataService: LineSelectionManager
    ) : PlaybackSettings.PlaybackCallbacks {

    companion object {
        private val TAG: Logger = LoggerFactory.getLogger(PlayerAnalyticsReporter::class.java)
    }

    override fun getPlaybackSource(): ReportListener {
        return CoreSettingsProvider.getSettings()
    }

    /**
     * Returns null for content types not listed; otherwise it builds a new map whose keys depend
     * on the type and finishes it with AuthentUiDefaults.addAuthentData and the authentication
     * service. For channel content the stream type picks one extra key: a LIVE stream sends
     * isCatchup as isLimited, and any other type sends isRestartable as affOnStartOver.
     */
    override fun buildHeaders(mediaStream: MediaStream): HashMap<String, String?>? {
        val mediaContent = mediaStream.mediaContent
        if (mediaContent is ChannelContent) {
            val hashMap = HashMap<String, String?>()
            hashMap.put("epgId", mediaContent.epgId)
            hashMap.put("serviceId", mediaContent.serviceId)
            hashMap.put("affOnTimeShift", mediaContent.isRecordable.toString())
            if (mediaStream.type == MediaStream.StreamType.LIVE) {
                hashMap.put("isLimited", mediaContent.isCatchup.toString())
            } else {
                hashMap.put("affOnStartOver", mediaContent.isRestartable.toString())
            }
            AuthentUiDefaults.addAuthentData(hashMap, this.authenticationDataService)
            return hashMap
        } else if (mediaContent is Gen8MediaContent) {
            val hashMap2 = HashMap<String, String?>()
            var storeId = mediaContent.storeId
            // Missing store and offer ids are sent as empty strings, so storeId null and offerId
            // "o1" give store.id "" and offer.id "o1"; id and title are put as returned.
            hashMap2.put("store.id", storeId ?: "")
            hashMap2.put("id", mediaContent.getId())
            hashMap2.put("title", mediaContent.getTitle())
            storeId = mediaContent.offerId
            hashMap2.put("offer.id", storeId ?: "")
            AuthentUiDefaults.addAuthentData(hashMap2, this.authenticationDataService)
            return hashMap2
        } else if (mediaContent is VodContent) {
            val hashMap3 = HashMap<String, String?>()
            // VOD fields are sent under the channel-style keys: poster as epgId, genre as
            // serviceId, description as diffusionId and thumbnail as programId, each empty when
            // null.
            var posterUrl = mediaContent.vodContentPoster
            hashMap3.put("epgId", posterUrl ?: "")
            posterUrl = mediaContent.vodContentGenre
            hashMap3.put("serviceId", posterUrl ?: "")
            posterUrl = mediaContent.vodContentDescription
            hashMap3.put("diffusionId", posterUrl ?: "")
            posterUrl = mediaContent.vodContentThumbnail
            hashMap3.put("programId", posterUrl ?: "")
            hashMap3.put("title", mediaContent.getTitle())
            hashMap3.put("affOnNpvr", mediaContent.vodContentIsPlayable.toString())
            AuthentUiDefaults.addAuthentData(hashMap3, this.authenticationDataService)
            return hashMap3
        } else {
            return null
        }
    }

    /**
     * Gives a label for the stream: the channel title, the store name, the VOD subtitle or the
     * radio title. Empty or missing values become "undef", though channel titles are returned
     * unchecked, and content types not listed give null.
     */
    override fun getStreamUrl(mediaStream: MediaStream): String? {
        val subtitle: String?
        val mediaContent: MediaContent? = mediaStream.mediaContent
        if (mediaContent is ChannelContent) {
            return mediaContent.getTitle()
        } else if (mediaContent is Gen8MediaContent) {
            if (mediaContent.storeName.isNullOrEmpty()) {
                return "undef"
            }
            return mediaContent.storeName
        } else if (mediaContent is VodContent) {
            subtitle = mediaContent.vodContentSubtitle
            if (subtitle.isNullOrEmpty()) {
                return "undef"
            }
            return mediaContent.vodContentSubtitle
        } else if (mediaContent is RadioMediaContent) {
            val title: String = mediaContent.getTitle()
            return if (title.isEmpty()) "undef" else title
        } else {
            return null
        }
    }

    override fun onReady() {
        errorProvider.removeResolvedErrors()
    }

    /**
     * Each callback below records a fixed reason whatever the exception holds: onError as
     * MaxDevices, onWarning as DrmError and onFatalError as PlaybackError, while onUrlChanged
     * passes its string into LowBandwidth.
     */
    override fun onError(exception: Exception) {
        errorProvider.addError(PlaybackException2(PlaybackReason.MaxDevices, exception))
    }

    override fun onPlaybackCode(code: Int) {
        AnalyticsEvents.trackError("live_track_blacklisted", code.toString())
    }

    override fun onUrlChanged(bitrateEstimate: String) {
        errorProvider.addError(PlaybackException2(PlaybackReason.LowBandwidth(bitrateEstimate)))
    }

    override fun onWarning(exception: Exception) {
        errorProvider.addError(PlaybackException2(PlaybackReason.DrmError, exception))
    }

    override fun onFatalError(exception: Exception) {
        errorProvider.addError(PlaybackException2(PlaybackReason.PlaybackError, exception))
    }
}
