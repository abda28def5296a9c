/*
 * Collects playback statistics from Media3 analytics callbacks into plain fields, which callers
 * read through getters: dropped frames, bytes loaded, bitrate estimate, the last load URI and the
 * audio and video codec strings. Only the bandwidth, dropped-frame, input-format and load-start
 * callbacks write state, and reset() returns every field to its starting value. Two paths reach
 * the wrapped adapter: a batched audio-enabled event triggers restart() when the adapter config is
 * enabled, and audio sink errors are forwarded to reportError. Every other callback has an empty
 * body.
 */
package app.player.analytics

import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import analytics.log.AnalyticsLog
import java.io.IOException

/**
 * The star projection lets one listener serve a PlayerAdapter of any type argument, since only
 * getConfig, restart and reportError are used on it.
 */
class PlaybackAnalyticsListener(
    private val adapter: PlayerAdapter<*>
) : AnalyticsListener {

    // -1 until the first dropped-frames report arrives
    private var droppedFrames = -1
    /**
     * A running sum across all bandwidth estimates since construction or the last reset, not the
     * latest value.
     */
    private var totalBytesLoaded: Long = 0L
    /**
     * Overwritten by each estimate, so it holds only the most recent value and stays 0 until the
     * first estimate arrives.
     */
    private var bitrateEstimate: Long = 0L
    /**
     * Null until the first load starts, then replaced by the URI of each newly started load.
     */
    private var loadUri: String? = null

    /**
     * Both codec fields stay null until the matching input format arrives, and they are null again
     * whenever that format carries no codecs string.
     */
    private var videoCodecs: String? = null
    private var audioCodecs: String? = null

    fun getAudioCodecs(): String? = audioCodecs

    fun getBitrateEstimate(): Long = bitrateEstimate
    /**
     * Returns -1, not 0, when no dropped-frames report has arrived, so callers can tell "none
     * reported" from "zero dropped".
     */
    fun getDroppedFrames(): Int = droppedFrames

    fun getTotalBytesLoaded(): Long = totalBytesLoaded

    fun getLoadUri(): String? = loadUri

    fun getVideoCodecs(): String? = videoCodecs

    /**
     * Clears only the collected values and does not touch the adapter, so a new session starts
     * from the same state as a fresh instance.
     */
    fun reset() {
        droppedFrames = -1
        totalBytesLoaded = 0L
        bitrateEstimate = 0L
        loadUri = null
        videoCodecs = null
        audioCodecs = null
    }

    /**
     * Runs once per batch of events, after the individual callbacks for that batch have been
     * delivered.
     */
    override fun onEvents(player: Player, events: AnalyticsListener.Events) {
        with (events) {

            // The restart fires on every batch that includes an audio-enabled event, not just the
            // first one, as long as the adapter config reports enabled at that moment.
            if (contains(AnalyticsListener.EVENT_AUDIO_ENABLED) &&
                adapter.getConfig().isEnabled()) {
                AnalyticsLog.debug("onEvents: EVENT_AUDIO_ENABLED")

                // Restarts the adapter without calling reset(), so the statistics gathered so far
                // carry over.
                adapter.restart()
            }
        }
    }

    /**
     * The error field gets the class name of the wrapped cause, or null when there is none, while
     * errorMsg comes from the outer exception's own message.
     */
    override fun onAudioSinkError(eventTime: AnalyticsListener.EventTime, audioSinkError: Exception) {
        adapter.reportError(
            error = audioSinkError.cause?.javaClass?.name,
            errorMsg = audioSinkError.message,
        )
    }

    override fun onBandwidthEstimate(
        eventTime: AnalyticsListener.EventTime,
        totalLoadTimeMs: Int,
        totalBytesLoaded: Long,
        bitrateEstimate: Long
    ) {
        // The incoming byte count is added to the total, so estimates of 1000 and then 500 bytes
        // leave totalBytesLoaded at 1500.
        this.totalBytesLoaded += totalBytesLoaded
        // The bitrate is simply replaced, unlike the byte count.
        this.bitrateEstimate = bitrateEstimate
    }

    override fun onDroppedVideoFrames(
        eventTime: AnalyticsListener.EventTime,
        droppedFrames: Int,
        elapsedMs: Long
    ) {
        // The -1 sentinel is treated as 0 on the first report, so reports of 3 and then 2 frames
        // give 3 and then 5.
        this.droppedFrames = (if (this.droppedFrames < 0) 0 else this.droppedFrames) + droppedFrames
    }

    fun onAudioInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format
    ) {}

    override fun onAudioInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        // Each audio format change overwrites the previous codec string, so only the latest format
        // is kept.
        audioCodecs = format.codecs
    }

    fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format
    ) {}

    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        // Each video format change replaces the stored string, following the same rule as the
        // audio codecs.
        videoCodecs = format.codecs
    }

    override fun onLoadStarted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        // Every load type reports here, so the stored URI is whichever load started most recently.
        this.loadUri = loadEventInfo.uri.toString()
    }

    override fun onAvailableCommandsChanged(
        eventTime: AnalyticsListener.EventTime,
        availableCommands: Player.Commands
    ) {
    }

    override fun onSeekStarted(eventTime: AnalyticsListener.EventTime) {}

    override fun onIsLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {}

    override fun onPlayerStateChanged(
        eventTime: AnalyticsListener.EventTime,
        playWhenReady: Boolean,
        playbackState: Int
    ) {
    }

    override fun onPlaybackStateChanged(
        eventTime: AnalyticsListener.EventTime,
        state: Int
    ) {

    }

    override fun onIsPlayingChanged(eventTime: AnalyticsListener.EventTime, isPlaying: Boolean) {}

    override fun onPositionDiscontinuity(
        eventTime: AnalyticsListener.EventTime,
        reason: Int
    ) {}

    override fun onPositionDiscontinuity(
        eventTime: AnalyticsListener.EventTime,
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {

    }

    override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime, reason: Int) {}

    /**
     * Moving to another media item leaves every collected value in place; only reset() clears
     * them.
     */
    override fun onMediaItemTransition(
        eventTime: AnalyticsListener.EventTime,
        mediaItem: MediaItem?,
        reason: Int
    ) {
    }

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {}

    override fun onMediaMetadataChanged(
        eventTime: AnalyticsListener.EventTime,
        mediaMetadata: MediaMetadata
    ) {}

    override fun onPlaylistMetadataChanged(
        eventTime: AnalyticsListener.EventTime,
        playlistMetadata: MediaMetadata
    ) {}

    override fun onLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {}

    override fun onTrackSelectionParametersChanged(
        eventTime: AnalyticsListener.EventTime,
        trackSelectionParameters: TrackSelectionParameters
    ) {
    }

    override fun onPlaybackParametersChanged(
        eventTime: AnalyticsListener.EventTime,
        playbackParameters: PlaybackParameters
    ) {
    }

    /**
     * Player errors are not forwarded, so audio sink errors are the only errors that reach
     * adapter.reportError.
     */
    override fun onPlayerError(
        eventTime: AnalyticsListener.EventTime,
        error: PlaybackException
    ) {

    }

    /**
     * Releasing the player does not reset the fields, so the getters keep returning the final
     * values afterwards.
     */
    override fun onPlayerReleased(eventTime: AnalyticsListener.EventTime) {}

    override fun onPlayerErrorChanged(
        eventTime: AnalyticsListener.EventTime,
        error: PlaybackException?
    ) {}

    override fun onMetadata(eventTime: AnalyticsListener.EventTime, metadata: Metadata) {}

    override fun onDownstreamFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        mediaLoadData: MediaLoadData
    ) {}

    override fun onUpstreamDiscarded(
        eventTime: AnalyticsListener.EventTime,
        mediaLoadData: MediaLoadData
    ) {}

    /**
     * A failed load leaves loadUri as onLoadStarted set it, so the stored URI can belong to a load
     * that never completed.
     */
    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {}

    override fun onLoadCanceled(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {}

    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {}

    override fun onDrmSessionAcquired(eventTime: AnalyticsListener.EventTime) {}

    override fun onDrmSessionAcquired(eventTime: AnalyticsListener.EventTime, state: Int) {}

    override fun onDrmSessionManagerError(eventTime: AnalyticsListener.EventTime, error: Exception) {}

    override fun onDrmKeysRestored(eventTime: AnalyticsListener.EventTime) {}

    override fun onDrmKeysRemoved(eventTime: AnalyticsListener.EventTime) {}

    override fun onDrmKeysLoaded(eventTime: AnalyticsListener.EventTime) {}

    override fun onDrmSessionReleased(eventTime: AnalyticsListener.EventTime) {}

    // -------------------------------------
    //
    // 1.1 =============== VideoRenderer ================
    //
    // -------------------------------------

    override fun onVideoEnabled(
        eventTime: AnalyticsListener.EventTime,
        decoderCounters: DecoderCounters
    ) {}

    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long
    ) {}

    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {

    }

    override fun onRenderedFirstFrame(
        eventTime: AnalyticsListener.EventTime,
        output: Any,
        renderTimeMs: Long
    ) {

    }

    /**
     * Disabling the video renderer does not clear videoCodecs, so the last codec string outlives
     * the renderer.
     */
    override fun onVideoDisabled(
        eventTime: AnalyticsListener.EventTime,
        decoderCounters: DecoderCounters
    ) {}

    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {

    }

    override fun onVideoFrameProcessingOffset(
        eventTime: AnalyticsListener.EventTime,
        totalProcessingOffsetUs: Long,
        frameCount: Int
    ) {}

    override fun onVideoSizeChanged(
        eventTime: AnalyticsListener.EventTime,
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {}

    // -------------------------------------
    //
    // 1.2 =============== AudioRenderer ===============
    //
    // -------------------------------------

    override fun onAudioEnabled(
        eventTime: AnalyticsListener.EventTime,
        decoderCounters: DecoderCounters
    ) {}

    override fun onAudioDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long
    ) {}

    override fun onAudioDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {

    }

    override fun onAudioAttributesChanged(
        eventTime: AnalyticsListener.EventTime,
        audioAttributes: AudioAttributes
    ) {
    }

    override fun onAudioSessionIdChanged(
        eventTime: AnalyticsListener.EventTime,
        audioSessionId: Int
    ) {}

    override fun onAudioPositionAdvancing(
        eventTime: AnalyticsListener.EventTime,
        playoutStartSystemTimeMs: Long
    ) {}

    override fun onAudioUnderrun(
        eventTime: AnalyticsListener.EventTime,
        bufferSize: Int,
        bufferSizeMs: Long,
        elapsedSinceLastFeedMs: Long
    ) {}

    override fun onAudioDecoderReleased(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String
    ) {

    }

    /**
     * audioCodecs likewise survives the audio renderer being disabled.
     */
    override fun onAudioDisabled(
        eventTime: AnalyticsListener.EventTime,
        decoderCounters: DecoderCounters
    ) {
    }

    override fun onSkipSilenceEnabledChanged(
        eventTime: AnalyticsListener.EventTime,
        skipSilenceEnabled: Boolean
    ) {}

    // -------------------------------------
    //
    // 1.3 =============== TextRenderer ================
    //
    // -------------------------------------

    override fun onCues(eventTime: AnalyticsListener.EventTime, cueGroup: CueGroup) {}

    override fun onCues(eventTime: AnalyticsListener.EventTime, cues: MutableList<Cue>) {}

    // -------------------------------------
    //
    // 1.4 =============== CodecError ===============
    //
    // -------------------------------------

    override fun onVideoCodecError(
        eventTime: AnalyticsListener.EventTime,
        videoCodecError: Exception
    ) {}

    /**
     * Releasing a decoder changes no state here, so the codec strings keep reflecting the last
     * input format rather than the active decoder.
     */
    override fun onVideoDecoderReleased(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String
    ) {

    }

    /**
     * Audio codec errors are not reported to the adapter, unlike audio sink errors.
     */
    override fun onAudioCodecError(
        eventTime: AnalyticsListener.EventTime,
        audioCodecError: Exception
    ) {}

    // -------------------------------------
    //
    // 2.1 =============== Device Events ================
    //
    // -------------------------------------

    override fun onVolumeChanged(eventTime: AnalyticsListener.EventTime, volume: Float) {}

    override fun onDeviceInfoChanged(
        eventTime: AnalyticsListener.EventTime,
        deviceInfo: DeviceInfo
    ) {}

    override fun onDeviceVolumeChanged(
        eventTime: AnalyticsListener.EventTime,
        volume: Int,
        muted: Boolean
    ) {}

    // -------------------------------------
    //
    // 3.1 =============== Player events ===============
    //
    // -------------------------------------



    override fun onMaxSeekToPreviousPositionChanged(
        eventTime: AnalyticsListener.EventTime,
        maxSeekToPreviousPositionMs: Long
    ) {
    }

    override fun onSeekBackIncrementChanged(
        eventTime: AnalyticsListener.EventTime,
        seekBackIncrementMs: Long
    ) {
    }

    override fun onSeekForwardIncrementChanged(
        eventTime: AnalyticsListener.EventTime,
        seekForwardIncrementMs: Long
    ) {}

    override fun onPlaybackSuppressionReasonChanged(
        eventTime: AnalyticsListener.EventTime,
        playbackSuppressionReason: Int
    ) {}

    override fun onPlayWhenReadyChanged(
        eventTime: AnalyticsListener.EventTime,
        playWhenReady: Boolean,
        reason: Int
    ) {}

    override fun onRepeatModeChanged(
        eventTime: AnalyticsListener.EventTime,
        repeatMode: Int
    ) {}

    override fun onShuffleModeChanged(
        eventTime: AnalyticsListener.EventTime,
        shuffleModeEnabled: Boolean
    ) {}

    /**
     * Surface size changes are not recorded, and none of the getters expose output dimensions.
     */
    override fun onSurfaceSizeChanged(
        eventTime: AnalyticsListener.EventTime,
        width: Int,
        height: Int
    ) {}
}
