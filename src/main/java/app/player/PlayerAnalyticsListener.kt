/*
 * Receives the player's analytics callbacks and ad events in one listener. Only two callbacks
 * share state: onIsPlayingChanged resets playStartRealtime whenever playback starts, and
 * onTimelineChanged measures real time elapsed since then, next to the window, period and ad
 * position of the event. onTracksChanged walks every format in every track group. Every other
 * player override only forwards to the AnalyticsListener default, and ad events are accepted with
 * no action.
 */
package app.player

import android.os.SystemClock
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import com.google.ads.interactivemedia.v3.api.AdEvent
import java.io.IOException
import java.text.NumberFormat
import java.util.Locale
import org.slf4j.LoggerFactory

/**
 * Implements both listener interfaces, so a single instance can handle player analytics callbacks
 * and ad events.
 */
class PlayerAnalyticsListener : AnalyticsListener, AdEvent.AdEventListener {

    companion object {
        private val logger = LoggerFactory.getLogger(PlayerAnalyticsListener::class.java)

        /**
         * Shared by all instances: US locale, exactly two fraction digits and no grouping, so
         * 1234.5 formats as 1234.50.
         */
        private val usFormat = NumberFormat.getInstance(Locale.US).apply {
            minimumFractionDigits = 2
            maximumFractionDigits = 2
            isGroupingUsed = false
        }
    }

    /**
     * Set at construction and reset each time playback starts; elapsedRealtime is monotonic, so
     * differences are not thrown off by wall-clock changes.
     */
    private var playStartRealtime = SystemClock.elapsedRealtime()
    /**
     * Per instance; the French locale uses a comma as the decimal separator, and by default it
     * shows up to three fraction digits, so 1.5 prints as 1,5.
     */
    private val frenchFormat = NumberFormat.getInstance(Locale.FRANCE)

    /**
     * C.TIME_UNSET is turned into ? before dividing, because dividing that sentinel would give a
     * huge negative number; otherwise the value is divided by 1000 as a float, e.g. 2500 gives
     * 2,5.
     */
    private fun formatSeconds(ms: Long): String {
        return if (ms == C.TIME_UNSET) "?" else frenchFormat.format(ms / 1000.0f)
    }

    /**
     * Ad events are received, but nothing is done with them.
     */
    override fun onAdEvent(adEvent: AdEvent) {
    }

    override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime, reason: Int) {
        val periodCount = eventTime.timeline.periodCount
        val windowCount = eventTime.timeline.windowCount
        // Builds text such as window=0, period=1, adGroup=0, ad=2; the period part appears only
        // when mediaPeriodId is present, and the ad parts only for ad periods.
        val windowDescription = "window=" + eventTime.windowIndex
        var mediaPeriodDescription = windowDescription
        eventTime.mediaPeriodId?.let { mediaPeriodId ->
            mediaPeriodDescription += ", period=" + eventTime.timeline.getIndexOfPeriod(mediaPeriodId.periodUid)
            if (mediaPeriodId.isAd) {
                mediaPeriodDescription += ", adGroup=" + mediaPeriodId.adGroupIndex
                mediaPeriodDescription += ", ad=" + mediaPeriodId.adIndexInAdGroup
            }
        }

        // Real time since playback last started, or since construction if it never has; e.g.
        // realtimeMs 15000 with a start of 12500 gives 2,5.
        formatSeconds(eventTime.realtimeMs - playStartRealtime)
        // If the position is C.TIME_UNSET it is formatted as ?.
        formatSeconds(eventTime.eventPlaybackPositionMs)

        // The interface default runs after the local work.
        super.onTimelineChanged(eventTime, reason)
    }

    override fun onTracksChanged(
        eventTime: AnalyticsListener.EventTime, tracks: Tracks
    ) {
        // Here the default runs first, unlike in onTimelineChanged.
        super.onTracksChanged(eventTime, tracks)
        // Visits every track of every group, whether or not it is selected or supported.
        for (i in 0 until tracks.groups.size) {
            val trackGroup = tracks.groups[i]
            for (j in 0 until trackGroup.mediaTrackGroup.length) {
                val format = trackGroup.mediaTrackGroup.getFormat(j)

                // selectionFlags is a bit set of default, forced and autoselect flags; nonzero
                // means at least one of them is set.
                if (format.selectionFlags != 0) {
                    // Reads the same format again; metadata may be null when the format carries
                    // none.
                    val metadata = trackGroup.mediaTrackGroup.getFormat(j).metadata
                }
            }
        }
    }

    /**
     * Like the overrides below, this only calls the interface default and changes no state here.
     */
    override fun onAudioAttributesChanged(eventTime: AnalyticsListener.EventTime, audioAttributes: AudioAttributes) {
        super.onAudioAttributesChanged(eventTime, audioAttributes)
    }

    /**
     * A codec error reported here does not by itself mean playback has failed; fatal errors arrive
     * through onPlayerError.
     */
    override fun onAudioCodecError(eventTime: AnalyticsListener.EventTime, audioCodecError: java.lang.Exception) {
        super.onAudioCodecError(eventTime, audioCodecError)
    }

    override fun onAudioDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) {
        super.onAudioDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs)
    }

    override fun onAudioDecoderReleased(eventTime: AnalyticsListener.EventTime, decoderName: String) {
        super.onAudioDecoderReleased(eventTime, decoderName)
    }

    override fun onAudioDisabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
        super.onAudioDisabled(eventTime, counters)
    }

    override fun onAudioEnabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
        super.onAudioEnabled(eventTime, counters)
    }

    override fun onAudioInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?,
    ) {
        super.onAudioInputFormatChanged(eventTime, format, decoderReuseEvaluation)
    }

    override fun onAudioPositionAdvancing(eventTime: AnalyticsListener.EventTime, playoutStartSystemTimeMs: Long) {
        super.onAudioPositionAdvancing(eventTime, playoutStartSystemTimeMs)
    }

    override fun onAudioSessionIdChanged(eventTime: AnalyticsListener.EventTime, audioSessionId: Int) {
        super.onAudioSessionIdChanged(eventTime, audioSessionId)
    }

    override fun onAudioSinkError(eventTime: AnalyticsListener.EventTime, audioSinkError: java.lang.Exception) {
        super.onAudioSinkError(eventTime, audioSinkError)
    }

    /**
     * bufferSizeMs is C.TIME_UNSET when the audio output is encoded rather than PCM, so it cannot
     * be used as a plain number.
     */
    override fun onAudioUnderrun(
        eventTime: AnalyticsListener.EventTime,
        bufferSize: Int,
        bufferSizeMs: Long,
        elapsedSinceLastFeedMs: Long,
    ) {
        super.onAudioUnderrun(eventTime, bufferSize, bufferSizeMs, elapsedSinceLastFeedMs)
    }

    /**
     * bitrateEstimate is in bits per second, derived from totalBytesLoaded over totalLoadTimeMs.
     */
    override fun onBandwidthEstimate(
        eventTime: AnalyticsListener.EventTime,
        totalLoadTimeMs: Int,
        totalBytesLoaded: Long,
        bitrateEstimate: Long,
    ) {
        super.onBandwidthEstimate(eventTime, totalLoadTimeMs, totalBytesLoaded, bitrateEstimate)
    }

    override fun onDownstreamFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        mediaLoadData: MediaLoadData,
    ) {
        super.onDownstreamFormatChanged(eventTime, mediaLoadData)
    }

    override fun onDrmKeysLoaded(eventTime: AnalyticsListener.EventTime) {
        super.onDrmKeysLoaded(eventTime)
    }

    override fun onDrmKeysRemoved(eventTime: AnalyticsListener.EventTime) {
        super.onDrmKeysRemoved(eventTime)
    }

    override fun onDrmKeysRestored(eventTime: AnalyticsListener.EventTime) {
        super.onDrmKeysRestored(eventTime)
    }

    /**
     * state is the DRM session's state at the moment it was acquired.
     */
    override fun onDrmSessionAcquired(eventTime: AnalyticsListener.EventTime, state: Int) {
        super.onDrmSessionAcquired(eventTime, state)
    }

    override fun onDrmSessionManagerError(eventTime: AnalyticsListener.EventTime, error: java.lang.Exception) {
        super.onDrmSessionManagerError(eventTime, error)
    }

    override fun onDrmSessionReleased(eventTime: AnalyticsListener.EventTime) {
        super.onDrmSessionReleased(eventTime)
    }

    /**
     * droppedFrames counts frames dropped during the elapsedMs window since the previous report.
     */
    override fun onDroppedVideoFrames(
        eventTime: AnalyticsListener.EventTime,
        droppedFrames: Int,
        elapsedMs: Long,
    ) {
        super.onDroppedVideoFrames(eventTime, droppedFrames, elapsedMs)
    }

    override fun onIsLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {
        super.onIsLoadingChanged(eventTime, isLoading)
    }

    /**
     * Only the change to playing resets the start time; pausing leaves it, so onTimelineChanged
     * measures from the most recent start.
     */
    override fun onIsPlayingChanged(eventTime: AnalyticsListener.EventTime, isPlaying: Boolean) {
        super.onIsPlayingChanged(eventTime, isPlaying)
        if (isPlaying) {
            playStartRealtime = SystemClock.elapsedRealtime()
        }
    }

    override fun onLoadCanceled(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
        super.onLoadCanceled(eventTime, loadEventInfo, mediaLoadData)
    }

    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
        super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData)
    }

    /**
     * A load error here may be retried by the player, so it alone does not mean playback stopped;
     * wasCanceled tells whether the load was cancelled as a result.
     */
    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean,
    ) {
        super.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled)
    }

    override fun onLoadStarted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
        super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData)
    }

    /**
     * mediaItem is null when the timeline becomes empty.
     */
    override fun onMediaItemTransition(
        eventTime: AnalyticsListener.EventTime,
        mediaItem: MediaItem?,
        reason: Int,
    ) {
        super.onMediaItemTransition(eventTime, mediaItem, reason)
    }

    override fun onMediaMetadataChanged(eventTime: AnalyticsListener.EventTime, mediaMetadata: MediaMetadata) {
        super.onMediaMetadataChanged(eventTime, mediaMetadata)
    }

    override fun onMetadata(eventTime: AnalyticsListener.EventTime, metadata: Metadata) {
        super.onMetadata(eventTime, metadata)
    }

    override fun onPlayWhenReadyChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(eventTime, playWhenReady, reason)
    }

    override fun onPlaybackParametersChanged(
        eventTime: AnalyticsListener.EventTime,
        playbackParameters: PlaybackParameters,
    ) {
        super.onPlaybackParametersChanged(eventTime, playbackParameters)
    }

    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
        super.onPlaybackStateChanged(eventTime, state)
    }

    override fun onPlaybackSuppressionReasonChanged(
        eventTime: AnalyticsListener.EventTime,
        playbackSuppressionReason: Int,
    ) {
        super.onPlaybackSuppressionReasonChanged(eventTime, playbackSuppressionReason)
    }

    /**
     * The error is not inspected; only the interface default runs.
     */
    override fun onPlayerError(
        eventTime: AnalyticsListener.EventTime,
        error: PlaybackException,
    ) {
        super.onPlayerError(eventTime, error)
    }

    override fun onPlayerReleased(eventTime: AnalyticsListener.EventTime) {
        super.onPlayerReleased(eventTime)
    }

    override fun onPlaylistMetadataChanged(eventTime: AnalyticsListener.EventTime, playlistMetadata: MediaMetadata) {
        super.onPlaylistMetadataChanged(eventTime, playlistMetadata)
    }

    /**
     * Both positions are passed through; reason tells whether the jump came from a seek, an
     * automatic transition or something else.
     */
    override fun onPositionDiscontinuity(
        eventTime: AnalyticsListener.EventTime,
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {
        super.onPositionDiscontinuity(eventTime, oldPosition, newPosition, reason)
    }

    /**
     * output is the surface or other object frames are rendered to, hence typed Any.
     */
    override fun onRenderedFirstFrame(
        eventTime: AnalyticsListener.EventTime,
        output: Any,
        renderTimeMs: Long,
    ) {
        super.onRenderedFirstFrame(eventTime, output, renderTimeMs)
    }

    override fun onRepeatModeChanged(eventTime: AnalyticsListener.EventTime, repeatMode: Int) {
        super.onRepeatModeChanged(eventTime, repeatMode)
    }

    override fun onShuffleModeChanged(eventTime: AnalyticsListener.EventTime, shuffleModeEnabled: Boolean) {
        super.onShuffleModeChanged(eventTime, shuffleModeEnabled)
    }

    override fun onSkipSilenceEnabledChanged(eventTime: AnalyticsListener.EventTime, skipSilenceEnabled: Boolean) {
        super.onSkipSilenceEnabledChanged(eventTime, skipSilenceEnabled)
    }

    override fun onSurfaceSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int) {
        super.onSurfaceSizeChanged(eventTime, width, height)
    }

    override fun onUpstreamDiscarded(
        eventTime: AnalyticsListener.EventTime,
        mediaLoadData: MediaLoadData,
    ) {
        super.onUpstreamDiscarded(eventTime, mediaLoadData)
    }

    override fun onVideoCodecError(
        eventTime: AnalyticsListener.EventTime,
        videoCodecError: java.lang.Exception,
    ) {
        super.onVideoCodecError(eventTime, videoCodecError)
    }

    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) {
        super.onVideoDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs)
    }

    override fun onVideoDecoderReleased(eventTime: AnalyticsListener.EventTime, decoderName: String) {
        super.onVideoDecoderReleased(eventTime, decoderName)
    }

    override fun onVideoDisabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
        super.onVideoDisabled(eventTime, counters)
    }

    override fun onVideoEnabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
        super.onVideoEnabled(eventTime, counters)
    }

    /**
     * The total is summed over frameCount frames, so the average offset is total divided by count,
     * e.g. 50000 us over 10 frames is 5000 us.
     */
    override fun onVideoFrameProcessingOffset(
        eventTime: AnalyticsListener.EventTime,
        totalProcessingOffsetUs: Long,
        frameCount: Int,
    ) {
        super.onVideoFrameProcessingOffset(eventTime, totalProcessingOffsetUs, frameCount)
    }

    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?,
    ) {
        super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation)
    }

    /**
     * videoSize carries width, height and pixel aspect ratio; only the default sees it.
     */
    override fun onVideoSizeChanged(
        eventTime: AnalyticsListener.EventTime,
        videoSize: VideoSize,
    ) {
        super.onVideoSizeChanged(eventTime, videoSize)
    }

    /**
     * volume runs from 0 for silence to 1 for unity gain.
     */
    override fun onVolumeChanged(eventTime: AnalyticsListener.EventTime, volume: Float) {
        super.onVolumeChanged(eventTime, volume)
    }
}
