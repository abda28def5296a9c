// Stand-in for androidx.media3.exoplayer.ima.ImaAdsLoader (media3-exoplayer-ima, which needs the IMA
// SDK; neither is served by Maven Central). A plain ads loader for AdsMediaSource: it reads the ad
// response given as the ad tag (a VAST, or a VMAP whose AdBreak elements hold VAST ads), makes an ad
// group of each break (start, HH:MM:SS or end) with its linear ads (MediaFile and Duration), lets the
// player play them, and tells the listeners the IMA events of the ads as the player plays them.
package androidx.media3.exoplayer.ima

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Xml
import androidx.media3.common.AdPlaybackState
import androidx.media3.common.AdViewProvider
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DataSourceUtil
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.FriendlyObstruction
import com.google.ads.interactivemedia.v3.api.UiElement
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import org.xmlpull.v1.XmlPullParser
import java.io.IOException
import java.io.StringReader

/**
 * Unlike media3's ImaAdsLoader, which hands the ad tag to the IMA SDK and plays the ads through
 * its ads manager, this stub downloads and parses the response itself. It sends no tracking or
 * impression requests and fires only the events seen below, so events such as ALL_ADS_COMPLETED
 * never come.
 */
class ImaAdsLoader private constructor(private val builder: Builder) : AdsLoader {

    class Builder(context: Context) {
        internal val context: Context = context.applicationContext
        /**
         * Only vastLoadTimeoutMs is read here, as the connect and read timeout of the response's
         * download. The media and preload timeouts, debug mode, skip-button focus and UI elements
         * are kept but never applied, unlike the library, which passes them to IMA.
         */
        internal var vastLoadTimeoutMs = 5000
        internal var mediaLoadTimeoutMs = 8000
        internal var adPreloadTimeoutMs = 10_000L
        internal var debugModeEnabled = false
        internal var focusSkipButtonWhenAvailable = true
        internal var adUiElements: Set<UiElement>? = null
        internal var videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback? = null
        internal var adEventListener: AdEvent.AdEventListener? = null
        internal var adErrorListener: AdErrorEvent.AdErrorListener? = null

        fun setVastLoadTimeoutMs(ms: Int) = apply { vastLoadTimeoutMs = ms }
        fun setMediaLoadTimeoutMs(ms: Int) = apply { mediaLoadTimeoutMs = ms }
        fun setAdPreloadTimeoutMs(ms: Long) = apply { adPreloadTimeoutMs = ms }
        fun setDebugModeEnabled(enabled: Boolean) = apply { debugModeEnabled = enabled }
        fun setFocusSkipButtonWhenAvailable(focus: Boolean) = apply { focusSkipButtonWhenAvailable = focus }
        fun setAdUiElements(elements: Set<UiElement>) = apply { adUiElements = elements }
        fun setVideoAdPlayerCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) = apply { videoAdPlayerCallback = callback }
        fun setAdEventListener(listener: AdEvent.AdEventListener) = apply { adEventListener = listener }
        fun setAdErrorListener(listener: AdErrorEvent.AdErrorListener) = apply { adErrorListener = listener }
        fun build(): ImaAdsLoader = ImaAdsLoader(this)
    }

    /** One linear ad of the response. */
    private class LinearAd(val id: String, val creativeId: String, val uri: String, val durationSec: Double, val width: Int, val height: Int)

    /** One ad break: its time in the content (C.TIME_END_OF_SOURCE for a post-roll) and its ads. */
    private class Break(val timeUs: Long, val ads: List<LinearAd>)

    private class PodInfo(
        private val position: Int, private val total: Int, private val podIndex: Int,
        private val offset: Double, private val maxDuration: Double,
    ) : AdPodInfo {
        override fun getAdPosition() = position
        override fun getTotalAds() = total
        override fun getPodIndex() = podIndex
        override fun getTimeOffset() = offset
        override fun getMaxDuration() = maxDuration
    }

    private class AdImpl(private val ad: LinearAd, private val podInfo: AdPodInfo) : Ad {
        override fun getAdId() = ad.id
        override fun getCreativeAdId() = ad.creativeId
        override fun getVastMediaWidth() = ad.width
        override fun getVastMediaHeight() = ad.height
        override fun getAdPodInfo() = podInfo
        override fun getDuration() = ad.durationSec
    }

    private class Event(private val type: AdEvent.AdEventType, private val ad: Ad?, private val data: Map<String, String>?) : AdEvent {
        override fun getType() = type
        override fun getAd() = ad
        override fun getAdData() = data
    }

    private inner class Container : AdDisplayContainer {
        val obstructions = ArrayList<FriendlyObstruction>()
        override fun registerFriendlyObstruction(friendlyObstruction: FriendlyObstruction) {
            obstructions += friendlyObstruction
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val container = Container()
    private var supportedContentTypes: IntArray = intArrayOf()
    private var player: Player? = null

    // The ads of the source being played.
    private var adsMediaSource: AdsMediaSource? = null
    private var eventListener: AdsLoader.EventListener? = null
    private var adsId: Any? = null
    private var breaks: List<Break> = emptyList()
    private var adPlaybackState: AdPlaybackState? = null

    // The ad playing: its group and index, and the quartiles reported.
    private var playingGroup = C.INDEX_UNSET
    private var playingIndex = C.INDEX_UNSET
    private var quartilesSent = 0

    /**
     * This is never null here, while the library gives null until ads have been requested; the
     * friendly obstructions registered on it are only collected in a list.
     */
    val adDisplayContainer: AdDisplayContainer? get() = container

    private val playerListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) = updatePlayingAd()

        // The moves between ads and content, as the player makes them (an ad that began and
        // ended between two batches of events included).
        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            if (oldPosition.adGroupIndex != C.INDEX_UNSET) followAd(oldPosition.adGroupIndex, oldPosition.adIndexInAdGroup)
            followAd(newPosition.adGroupIndex, newPosition.adIndexInAdGroup)
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            val ad = currentAd() ?: return
            if (playbackState == Player.STATE_BUFFERING) {
                fire(AdEvent.AdEventType.AD_BUFFERING, ad)
                builder.videoAdPlayerCallback?.onBuffering(AdMediaInfo(ad.first.uri))
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            val ad = currentAd() ?: return
            val info = AdMediaInfo(ad.first.uri)
            if (isPlaying) builder.videoAdPlayerCallback?.onResume(info) else builder.videoAdPlayerCallback?.onPause(info)
        }
    }

    private val progressRunnable = object : Runnable {
        override fun run() {
            val ad = currentAd() ?: return
            val p = player ?: return
            val durationMs = (ad.first.durationSec * 1000).toLong()
            val positionMs = p.currentPosition
            fire(AdEvent.AdEventType.AD_PROGRESS, ad)
            builder.videoAdPlayerCallback?.onAdProgress(AdMediaInfo(ad.first.uri), VideoProgressUpdate(positionMs, durationMs))
            if (durationMs > 0) {
                val quartile = (positionMs * 4 / durationMs).toInt().coerceAtMost(3)
                while (quartilesSent < quartile) {
                    quartilesSent++
                    fire(QUARTILES[quartilesSent - 1], ad)
                }
            }
            mainHandler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    override fun setPlayer(player: Player?) {
        this.player?.removeListener(playerListener)
        this.player = player
        player?.addListener(playerListener)
    }

    override fun setSupportedContentTypes(vararg contentTypes: Int) {
        // The content types are stored but never read in this stub, while the library turns them
        // into the media types that IMA may choose from.
        supportedContentTypes = contentTypes
    }

    override fun start(
        adsMediaSource: AdsMediaSource,
        adTagDataSpec: DataSpec,
        adsId: Any,
        adViewProvider: AdViewProvider,
        eventListener: AdsLoader.EventListener,
    ) {
        // adViewProvider is ignored in this stub, so no ad view group or overlay is used, unlike
        // the library.
        this.adsMediaSource = adsMediaSource
        this.eventListener = eventListener
        val known = adPlaybackState
        if (known != null && this.adsId == adsId) {
            // The same ads again (the source was prepared again): they keep their state.
            eventListener.onAdPlaybackState(known)
            return
        }
        // Only one ad tag is followed at a time: a start with another adsId replaces the earlier
        // breaks and state, while the library keeps a separate loader for each adsId.
        this.adsId = adsId
        Thread({
            val result = try {
                Result.success(parse(load(adTagDataSpec)))
            } catch (e: Exception) {
                Result.failure<List<Break>>(e)
            }
            mainHandler.post { onResponse(adsId, adTagDataSpec, result) }
        }, "ima-ads-loader").start()
    }

    override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {
        if (this.adsMediaSource === adsMediaSource) {
            endPlayingAd(resumeContent = false)
            this.adsMediaSource = null
            this.eventListener = null
        }
    }

    override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) {
        // The ad's media is ready: it is told loaded when it starts (see updatePlayingAd).
    }

    override fun handlePrepareError(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int, exception: IOException) {
        val state = adPlaybackState ?: return
        adPlaybackState = state.withAdLoadError(adGroupIndex, adIndexInAdGroup).also { eventListener?.onAdPlaybackState(it) }
        adAt(adGroupIndex, adIndexInAdGroup)?.let { builder.videoAdPlayerCallback?.onError(AdMediaInfo(it.first.uri)) }
        error(AdError.AdErrorType.PLAY, AdError.AdErrorCode.VIDEO_PLAY_ERROR, exception.message ?: exception.toString())
    }

    override fun release() {
        mainHandler.removeCallbacks(progressRunnable)
        setPlayer(null)
        adsMediaSource = null
        eventListener = null
        adPlaybackState = null
        breaks = emptyList()
        adsId = null
    }

    /** Skips the ad playing, if any. */
    fun skipAd() {
        val state = adPlaybackState ?: return
        if (playingGroup == C.INDEX_UNSET) return
        adPlaybackState = state.withSkippedAd(playingGroup, playingIndex).also { eventListener?.onAdPlaybackState(it) }
    }

    // ---------------------------------------------------------------------------------------

    private fun load(dataSpec: DataSpec): String {
        val http = DefaultHttpDataSource.Factory()
            .setConnectTimeoutMs(builder.vastLoadTimeoutMs)
            .setReadTimeoutMs(builder.vastLoadTimeoutMs)
        val dataSource = DefaultDataSource.Factory(builder.context, http).createDataSource()
        return try {
            dataSource.open(dataSpec)
            String(DataSourceUtil.readToEnd(dataSource), Charsets.UTF_8)
        } finally {
            dataSource.close()
        }
    }

    private fun onResponse(adsId: Any, dataSpec: DataSpec, result: Result<List<Break>>) {
        if (this.adsId != adsId) return
        val listener = eventListener
        val parsed = result.getOrElse { e ->
            adPlaybackState = AdPlaybackState(adsId).also { listener?.onAdPlaybackState(it) }
            val code = if (e is IOException) AdError.AdErrorCode.FAILED_TO_REQUEST_ADS else AdError.AdErrorCode.VAST_MALFORMED_RESPONSE
            error(AdError.AdErrorType.LOAD, code, e.message ?: e.toString())
            listener?.onAdLoadError(AdsMediaSource.AdLoadException.createForAllAds(e as? Exception ?: IOException(e)), dataSpec)
            return
        }
        breaks = parsed.filter { it.ads.isNotEmpty() }.sortedBy { if (it.timeUs == C.TIME_END_OF_SOURCE) Long.MAX_VALUE else it.timeUs }
        var state = AdPlaybackState(adsId, *breaks.map { it.timeUs }.toLongArray())
        breaks.forEachIndexed { group, adBreak ->
            state = state.withAdCount(group, adBreak.ads.size)
            adBreak.ads.forEachIndexed { index, ad ->
                state = state.withAvailableAdMediaItem(group, index, MediaItem.fromUri(Uri.parse(ad.uri)))
            }
            state = state.withAdDurationsUs(group, *adBreak.ads.map { (it.durationSec * C.MICROS_PER_SECOND).toLong() }.toLongArray())
        }
        adPlaybackState = state
        listener?.onAdPlaybackState(state)
        if (breaks.isEmpty()) error(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "No linear ad in the response")
    }

    private fun currentAd(): Pair<LinearAd, Ad>? = adAt(playingGroup, playingIndex)

    private fun adAt(group: Int, index: Int): Pair<LinearAd, Ad>? {
        val adBreak = breaks.getOrNull(group) ?: return null
        val ad = adBreak.ads.getOrNull(index) ?: return null
        val podIndex = if (adBreak.timeUs == C.TIME_END_OF_SOURCE) -1 else group
        val offset = if (adBreak.timeUs == C.TIME_END_OF_SOURCE) -1.0 else adBreak.timeUs / C.MICROS_PER_SECOND.toDouble()
        val podInfo = PodInfo(index + 1, adBreak.ads.size, podIndex, offset, adBreak.ads.sumOf { it.durationSec })
        return ad to AdImpl(ad, podInfo)
    }

    /** Follows the player into, across and out of the ads, telling the listeners. */
    private fun updatePlayingAd() {
        // Only the first ad of a break the player starts without a move (a pre-roll): the others
        // are followed through the player's discontinuities. (The ad indexes the player reports
        // may change for a moment when the ads' state changes, without the player moving.)
        val p = player ?: return
        val state = adPlaybackState ?: return
        if (playingGroup != C.INDEX_UNSET || !p.isPlayingAd) return
        val group = p.currentAdGroupIndex
        val index = p.currentAdIndexInAdGroup
        if (state.getAdGroup(group).states.getOrNull(index) != AdPlaybackState.AD_STATE_AVAILABLE) return
        followAd(group, index)
    }

    /**
     * The player is in ad [adGroup]/[adIndex], or in the content for C.INDEX_UNSET. A move into an
     * ad already played (or failed) is no move: the player can step back into it for a moment,
     * before the state that marks it played reaches it, and then skips it; like the SDK, each ad
     * starts once.
     */
    private fun followAd(adGroup: Int, adIndex: Int) {
        val inAd = adGroup != C.INDEX_UNSET && adPlaybackState != null
        if (inAd && adPlaybackState?.getAdGroup(adGroup)?.states?.getOrNull(adIndex) != AdPlaybackState.AD_STATE_AVAILABLE) return
        val group = if (inAd) adGroup else C.INDEX_UNSET
        val index = if (inAd) adIndex else C.INDEX_UNSET
        if (group == playingGroup && index == playingIndex) return
        val wasInAd = playingGroup != C.INDEX_UNSET
        if (wasInAd) endPlayingAd(resumeContent = !inAd)
        if (inAd) {
            playingGroup = group
            playingIndex = index
            quartilesSent = 0
            val ad = currentAd() ?: return
            fire(AdEvent.AdEventType.LOADED, ad)
            builder.videoAdPlayerCallback?.onLoaded(AdMediaInfo(ad.first.uri))
            // The break starts: told with the ad that opens it.
            if (!wasInAd) fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, ad)
            fire(AdEvent.AdEventType.STARTED, ad)
            builder.videoAdPlayerCallback?.onPlay(AdMediaInfo(ad.first.uri))
            // Its first progress now, the next ones while it plays.
            mainHandler.removeCallbacks(progressRunnable)
            progressRunnable.run()
        }
    }

    /** The ad playing ended: it is reported complete and marked played. */
    private fun endPlayingAd(resumeContent: Boolean) {
        val ad = currentAd()
        val group = playingGroup
        val index = playingIndex
        playingGroup = C.INDEX_UNSET
        playingIndex = C.INDEX_UNSET
        mainHandler.removeCallbacks(progressRunnable)
        if (ad == null) return
        while (quartilesSent < 3) fire(QUARTILES[quartilesSent++], ad)
        fire(AdEvent.AdEventType.COMPLETED, ad)
        builder.videoAdPlayerCallback?.onEnded(AdMediaInfo(ad.first.uri))
        adPlaybackState?.let { state ->
            if (state.getAdGroup(group).states.getOrNull(index) == AdPlaybackState.AD_STATE_AVAILABLE) {
                adPlaybackState = state.withPlayedAd(group, index).also { eventListener?.onAdPlaybackState(it) }
            }
        }
        if (resumeContent) fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, null)
    }

    private fun fire(type: AdEvent.AdEventType, ad: Pair<LinearAd, Ad>?) {
        builder.adEventListener?.onAdEvent(Event(type, ad?.second, null))
    }

    private fun error(type: AdError.AdErrorType, code: AdError.AdErrorCode, message: String) {
        val adError = AdError(type, code, message)
        builder.adErrorListener?.onAdError(AdErrorEvent { adError })
    }

    // ---------------------------------------------------------------------------------------
    // The ad response

    private fun parse(response: String): List<Break> {
        // Ads are read only from this one response. A wrapper ad that points to another tag and
        // holds no MediaFile gives no linear ad here, while IMA loads the wrapped tag.
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(response))
        val result = ArrayList<Break>()
        var breakTime: Long? = null
        var breakAds = ArrayList<LinearAd>()
        val looseAds = ArrayList<LinearAd>()
        var sawRoot = false
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            val name = parser.name?.substringAfter(':')
            when (parser.eventType) {
                XmlPullParser.START_TAG -> {
                    sawRoot = true
                    when (name) {
                        "AdBreak" -> {
                            breakTime = parseOffset(parser.getAttributeValue(null, "timeOffset"))
                            breakAds = ArrayList()
                        }
                        "Ad" -> parseAd(parser)?.let { if (breakTime != null) breakAds += it else looseAds += it }
                    }
                }
                XmlPullParser.END_TAG -> if (name == "AdBreak") {
                    breakTime?.let { result += Break(it, breakAds) }
                    breakTime = null
                }
            }
        }
        if (!sawRoot) throw IllegalArgumentException("Empty ad response")
        if (looseAds.isNotEmpty()) result += Break(0L, looseAds)
        return result
    }

    /** Reads one Ad element (the parser on its start tag); null for an ad with no linear media. */
    private fun parseAd(parser: XmlPullParser): LinearAd? {
        val id = parser.getAttributeValue(null, "id") ?: ""
        var creativeId = ""
        var uri: String? = null
        var duration = 0.0
        var width = 0
        var height = 0
        val depth = parser.depth
        while (!(parser.next() == XmlPullParser.END_TAG && parser.depth == depth)) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name?.substringAfter(':')) {
                "Creative" -> creativeId = parser.getAttributeValue(null, "AdID") ?: parser.getAttributeValue(null, "id") ?: ""
                "Duration" -> duration = parseClock(parser.nextText().trim())?.div(C.MICROS_PER_SECOND.toDouble()) ?: 0.0
                "MediaFile" -> if (uri == null) {
                    // The first MediaFile is taken whatever its type, delivery or bitrate, while
                    // IMA chooses among an ad's media files by supported type and bitrate.
                    width = parser.getAttributeValue(null, "width")?.toIntOrNull() ?: 0
                    height = parser.getAttributeValue(null, "height")?.toIntOrNull() ?: 0
                    uri = parser.nextText().trim()
                }
            }
        }
        return uri?.takeIf { it.isNotEmpty() }?.let { LinearAd(id, creativeId, it, duration, width, height) }
    }

    private fun parseOffset(value: String?): Long? = when {
        value == null -> null
        value.equals("start", true) -> 0L
        value.equals("end", true) -> C.TIME_END_OF_SOURCE
        else -> parseClock(value)
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm", in microseconds. */
    private fun parseClock(value: String): Long? {
        val parts = value.split(':')
        if (parts.size != 3) return null
        val h = parts[0].toLongOrNull() ?: return null
        val m = parts[1].toLongOrNull() ?: return null
        val s = parts[2].toDoubleOrNull() ?: return null
        return ((h * 3600 + m * 60) * C.MICROS_PER_SECOND) + (s * C.MICROS_PER_SECOND).toLong()
    }

    private companion object {
        const val PROGRESS_INTERVAL_MS = 200L
        val QUARTILES = arrayOf(AdEvent.AdEventType.FIRST_QUARTILE, AdEvent.AdEventType.MIDPOINT, AdEvent.AdEventType.THIRD_QUARTILE)
    }
}
