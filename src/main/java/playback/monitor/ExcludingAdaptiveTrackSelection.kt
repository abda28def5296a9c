/*
 * Adaptive video track selection that narrows the library's bitrate-based choice with an optional
 * size filter, and reports when it moves off a track the library has excluded. The nested factory
 * holds the tuning values, taken from explicit arguments or an AdaptiveConfiguration, and its
 * createAdaptiveTrackSelection hook builds this subclass whenever the base factory makes an
 * adaptive selection. On each update the selection remembers its current index and lets the base
 * class choose. If the index moved away from a track that is excluded at the current clock time,
 * it passes that old index to the callbacks.
 */
package playback.monitor

import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.source.chunk.MediaChunk
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection.AdaptationCheckpoint
import androidx.media3.exoplayer.upstream.BandwidthMeter
import app.player.PlaybackSettings
import app.playback.config.AdaptiveConfiguration
import com.google.common.collect.ImmutableList
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection

/**
 * Discard width and height always use the library defaults here. The clock is kept as a field as
 * well as passed up, so the exclusion check reads the same time source as the base class.
 */
class ExcludingAdaptiveTrackSelection constructor(
    private val exclusionListener: PlaybackSettings.PlaybackCallbacks?,
    private val formatFilter: VideoSizeTracker?,
    group: TrackGroup,
    tracks: IntArray,
    type: Int,
    bandwidthMeter: BandwidthMeter,
    minDurationForQualityIncreaseMs: Long,
    maxDurationForQualityDecreaseMs: Long,
    minDurationToRetainAfterDiscardMs: Long,
    bandwidthFraction: Float,
    bufferedFractionToLiveEdgeForQualityIncrease: Float,
    adaptationCheckpoints: List<AdaptationCheckpoint>,
    private val clock: Clock
) : AdaptiveTrackSelection(
    group, tracks, type, bandwidthMeter,
    minDurationForQualityIncreaseMs, maxDurationForQualityDecreaseMs, minDurationToRetainAfterDiscardMs,
    AdaptiveTrackSelection.DEFAULT_MAX_WIDTH_TO_DISCARD, AdaptiveTrackSelection.DEFAULT_MAX_HEIGHT_TO_DISCARD,
    bandwidthFraction, bufferedFractionToLiveEdgeForQualityIncrease, adaptationCheckpoints, clock)
{

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(ExcludingAdaptiveTrackSelection::class.java)
    }

    /**
     * A format is selectable only when both checks pass: the filter's shouldForce verdict (true
     * when no filter is set) and the base bandwidth check. The non-short-circuit and runs the base
     * check even when the filter rejects.
     */
    override fun canSelectFormat(format: Format, trackBitrate: Int, effectiveBitrate: Long): Boolean {
        return (formatFilter?.shouldForce(format, trackBitrate, effectiveBitrate) ?: true) and
                super.canSelectFormat(format, trackBitrate, effectiveBitrate)
    }

    override fun updateSelectedTrack(
        playbackPositionUs: Long,
        bufferedDurationUs: Long,
        availableDurationUs: Long,
        queue: MutableList<out MediaChunk>,
        mediaChunkIterators: Array<out MediaChunkIterator>
    ) {
        // Read before the base class updates the choice, since selectedIndex already holds the new
        // track afterwards.
        val previousTrack = selectedIndex
        super.updateSelectedTrack(
            playbackPositionUs,
            bufferedDurationUs,
            availableDurationUs,
            queue,
            mediaChunkIterators
        )
        if (previousTrack != selectedIndex) {
            // Only a move away from an excluded track is reported; a switch between healthy
            // tracks, or an update that keeps the index, sends nothing. The reported value is the
            // index within this selection, not within the track group.
            if (isTrackExcluded(previousTrack, clock.elapsedRealtime())) {
                // The previously selected track was excluded, notify the listener
                exclusionListener?.onPlaybackCode(previousTrack)
            }
        }
    }

    /**
     * Builds ExcludingAdaptiveTrackSelection instances that share one listener, filter and set of
     * timing values.
     */
    class Factory(
        private val listener: PlaybackSettings.PlaybackCallbacks?,
        private val formatFilter: VideoSizeTracker?,
        private val minDurationForQualityIncreaseMs: Int,
        private val maxDurationForQualityDecreaseMs: Int,
        private val minDurationToRetainAfterDiscardMs: Int,
        maxWidthToDiscard: Int,
        maxHeightToDiscard: Int,
        private val bandwidthFraction: Float,
        private val bufferedFractionToLiveEdgeForQualityIncrease: Float,
        private val clock: Clock
    ) : AdaptiveTrackSelection.Factory(
        minDurationForQualityIncreaseMs,
        maxDurationForQualityDecreaseMs,
        minDurationToRetainAfterDiscardMs,
        maxWidthToDiscard,
        maxHeightToDiscard,
        bandwidthFraction,
        bufferedFractionToLiveEdgeForQualityIncrease,
        clock)
    {

        /**
         * Takes every tuning value from the configuration and uses the default clock.
         */
        constructor(
            listener: PlaybackSettings.PlaybackCallbacks?,
            formatFilter: VideoSizeTracker?,
            config: AdaptiveConfiguration
        ) : this(
            listener,
            formatFilter,
            config.minDurationForQualityIncreaseMs,
            config.maxDurationForQualityDecreaseMs,
            config.minDurationToRetainAfterDiscardMs,
            config.maxWidthToDiscard,
            config.maxHeightToDiscard,
            config.bandwidthFraction,
            config.bufferedFractionToLiveEdgeForQualityIncrease,
            Clock.DEFAULT
        )

        /**
         * The base factory calls this for each adaptive track group. The Int millisecond settings
         * are widened to Long, and the checkpoints are passed through unchanged.
         */
        override fun createAdaptiveTrackSelection(
            group: TrackGroup,
            tracks: IntArray,
            type: Int,
            bandwidthMeter: BandwidthMeter,
            adaptationCheckpoints: ImmutableList<AdaptationCheckpoint>
        ): AdaptiveTrackSelection {
            return ExcludingAdaptiveTrackSelection(
                listener,
                formatFilter,
                group,
                tracks,
                type,
                bandwidthMeter,
                minDurationForQualityIncreaseMs.toLong(),
                maxDurationForQualityDecreaseMs.toLong(),
                minDurationToRetainAfterDiscardMs.toLong(),
                bandwidthFraction,
                bufferedFractionToLiveEdgeForQualityIncrease,
                adaptationCheckpoints,
                clock
            )
        }
    }
}
