/*
 * Sends audience reports for linear content and session reports for non-linear content through
 * ReportApi, each on its own fire-and-forget coroutine on the IO dispatcher. onMediaLoaded resets
 * the report counter and, for linear content only, records a start time. onPositionUpdate stores
 * the latest position and sends a report if enough time has passed for that content id. The
 * set*Track methods fill per-content-id maps whose values go into every report. onMediaReleased
 * sends a final session report for non-linear content if a position was seen, then clears the
 * position, the track maps and the start time.
 */
package app.media.content

import android.text.TextUtils
import app.streaming.ReportApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * startIntervalMs throttles linear reports (default 300000 ms, five minutes) and resumeIntervalMs
 * throttles non-linear reports (default 30000 ms).
 */
class PlaybackStatsTracker(
    private val startIntervalMs: Long = 5 * 60 * 1000,
    private val resumeIntervalMs: Long = 30 * 1000,
    private val kafkaBrokerDataService: ReportApi
) {
    /**
     * Sequence number of reports since the last onMediaLoaded; each report pre-increments it, so
     * the first report after a load carries 1.
     */
    private var eventCount: Int = 0
    /**
     * Set only when linear content is loaded; null for other content and after release, and then
     * reports send null elapsed seconds.
     */
    private var startTimeMs: Long? = null
    /**
     * A single slot, not keyed by content id, holding whatever the last onPositionUpdate stored;
     * non-null is what lets release send a final report.
     */
    private var lastPosition: LastPosition? = null
    /**
     * The three track maps are keyed by contentId; a missing key makes the report carry null for
     * that field.
     */
    private val captionTracks = HashMap<String, String>()
    private val audioTracks = HashMap<String, String>()
    private val trackIndexes = HashMap<String, Int?>()
    /**
     * Wall-clock time of the last report per contentId; release does not remove entries, so
     * throttling carries over if the same content is loaded again.
     */
    private val lastSentTimes = HashMap<String, Long>()

    private fun reportStart(
        mediaContent: MediaContent.LinearKafkaBrokerMediaContent,
        captionTrack: String?,
        audioTrack: String?,
        trackIndex: Int?
    ) {
        // The count is taken here, before the block is launched, so later reports cannot change it.
        val count = ++eventCount

        // Copied to a local before launching, so the null check smart-casts and a later release or
        // reload cannot change it.
        val startedTime = startTimeMs

        // A fresh scope per call with NonCancellable, so no caller holds the job and nothing here
        // can cancel it; errors thrown by the report call are not caught in this method.
        val scope = CoroutineScope(Dispatchers.IO + NonCancellable)
        scope.launch {

            // Integer division truncates, e.g. started at 1000000 ms and now 1065500 ms gives 65
            // seconds.
            val secondsSinceStart = if (startedTime != null)
                (System.currentTimeMillis() - startedTime) / 1000
            else
                null

            kafkaBrokerDataService.reportAudience(
                mediaContent.channelName,
                mediaContent.channelServiceId,
                mediaContent.channelLogicalNumber,
                mediaContent.groupId,
                mediaContent.videoType,
                mediaContent.transportType,
                mediaContent.encryptionType,
                count,
                mediaContent.streamingSourceUrl,
                captionTrack,
                audioTrack,
                trackIndex,
                secondsSinceStart
            )
        }
    }

    private fun reportEvent(
        mediaContent: MediaContent.UnlinearKafkaBrokerMediaContent,
        positionMs: Long,
        durationMs: Long,
        captionTrack: String?,
        audioTrack: String?,
        trackIndex: Int?,
        isFinishedEvent: Boolean
    ) {
        // Captured before launch, so the report keeps its own number even if another report
        // follows at once.
        val count = ++eventCount

        val scope = CoroutineScope(Dispatchers.IO + NonCancellable)
        scope.launch {
            // positionMs reaches here already clamped to zero by both callers when it is under ten
            // seconds.
            kafkaBrokerDataService.reportSession(
                mediaContent.contentId,
                mediaContent.groupId,
                mediaContent.storeId,
                mediaContent.offerId,
                positionMs,
                durationMs,
                mediaContent.videoType,
                mediaContent.transportType,
                mediaContent.encryptionType,
                mediaContent.mediaType,
                count,
                mediaContent.streamingSourceUrl,
                captionTrack,
                audioTrack,
                trackIndex,
                isFinishedEvent
            )
        }
    }

    /**
     * Only the counter and start time are reset; track maps, lastPosition and send times keep
     * their values.
     */
    fun onMediaLoaded(mediaContent: MediaContent) {
        eventCount = 0
        startTimeMs = if (mediaContent is MediaContent.LinearKafkaBrokerMediaContent) System.currentTimeMillis() else null
    }

    fun onMediaReleased(mediaContent: MediaContent) {
        val lastPosition = this.lastPosition
        val key = mediaContent.contentId

        if (lastPosition != null) {
            // Linear and other content types send nothing on release.
            if (mediaContent is MediaContent.UnlinearKafkaBrokerMediaContent) {
                // Positions under ten seconds are reported as zero
                reportEvent(
                    mediaContent,
                    (if (lastPosition.positionMs < 10 * 1000L) 0L else lastPosition.positionMs),
                    lastPosition.durationMs,
                    captionTracks[key],
                    audioTracks[key],
                    trackIndexes[key],
                    true
                )
            }
        }

        // Safe to clear after reportEvent, because the values were already passed as arguments
        // before the coroutine runs.
        this.lastPosition = null
        captionTracks.remove(key)
        audioTracks.remove(key)
        trackIndexes.remove(key)
        startTimeMs = null
    }

    fun setAudioTrack(mediaContent: MediaContent, audioTrack: String) {
        // An empty name removes the entry, so reports send null instead of an empty track.
        if (TextUtils.isEmpty(audioTrack)) {
            audioTracks.remove(mediaContent.contentId)
        } else {
            audioTracks[mediaContent.contentId] = audioTrack
        }
    }

    fun setTrackIndex(mediaContent: MediaContent, trackIndex: Long) {
        // toInt keeps only the low 32 bits, so values outside the Int range wrap.
        trackIndexes[mediaContent.contentId] = trackIndex.toInt()
    }

    fun setCaptionTrack(mediaContent: MediaContent, captionTrack: String) {
        if (TextUtils.isEmpty(captionTrack)) {
            captionTracks.remove(mediaContent.contentId)
        } else {
            captionTracks[mediaContent.contentId] = captionTrack
        }
    }

    fun onPositionUpdate(mediaContent: MediaContent, positionMs: Long, durationMs: Long) {
        // Stored before the throttle check, so release sees the newest position even when no
        // report is sent.
        lastPosition = LastPosition(positionMs, durationMs)
        val lastSentTime = lastSentTimes[mediaContent.contentId]

        when (mediaContent) {
            is MediaContent.LinearKafkaBrokerMediaContent -> {
                // The gap must be strictly greater: with the default interval, a send at t=0
                // blocks updates up to t=300000 and the next report goes at t=300001 or later.
                if (lastSentTime == null || System.currentTimeMillis() - lastSentTime > startIntervalMs) {
                    reportStart(
                        mediaContent,
                        captionTracks[mediaContent.contentId],
                        audioTracks[mediaContent.contentId],
                        trackIndexes[mediaContent.contentId]
                    )

                    // The send time is recorded right after the launch is scheduled, not when the
                    // report finishes.
                    lastSentTimes[mediaContent.contentId] = System.currentTimeMillis()
                }
            }
            is MediaContent.UnlinearKafkaBrokerMediaContent -> {
                // Same rule with resumeIntervalMs, e.g. one report per 30 seconds with the
                // default.
                if (lastSentTime == null || System.currentTimeMillis() - lastSentTime > resumeIntervalMs) {
                    reportEvent(
                        mediaContent,
                        (if (positionMs < 10 * 1000L) 0L else positionMs),
                        durationMs,
                        captionTracks[mediaContent.contentId],
                        audioTracks[mediaContent.contentId],
                        trackIndexes[mediaContent.contentId],
                        false
                    )

                    lastSentTimes[mediaContent.contentId] = System.currentTimeMillis()
                }
            }
            is MediaContent.UnsupportedKafkaBrokerMediaContent -> {
                // Long.MAX_VALUE when nothing was sent yet makes the first update pass the check.
                val timeSinceLast = if (lastSentTime != null) System.currentTimeMillis() - lastSentTime else Long.MAX_VALUE

                // A fixed 30000 ms is used here instead of either constructor interval.
                if (timeSinceLast > 30000) {
                    // Only the send time is tracked for this content type
                    lastSentTimes[mediaContent.contentId] = System.currentTimeMillis()
                }
            }
            is MediaContent.UndeterminedMediaContent -> {
                val timeSinceLast = if (lastSentTime != null) System.currentTimeMillis() - lastSentTime else Long.MAX_VALUE

                if (timeSinceLast > 30000) {
                    // Only the send time is tracked for this content type
                    lastSentTimes[mediaContent.contentId] = System.currentTimeMillis()
                }
            }
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(PlaybackStatsTracker::class.java)
    }

    /**
     * Equality and hash compare both positionMs and durationMs; the hash combines them with
     * multiplier 31.
     */
    private class LastPosition(val positionMs: Long, val durationMs: Long) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LastPosition) return false

            if (positionMs != other.positionMs) return false
            if (durationMs != other.durationMs) return false

            return true
        }

        override fun hashCode(): Int {
            var result = positionMs.hashCode()
            result = 31 * result + durationMs.hashCode()
            return result
        }

        override fun toString(): String {
            return "LastPosition(positionMs=$positionMs, durationMs=$durationMs)"
        }
    }
}
