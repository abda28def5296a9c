/*
 * Maps a recording's wall-clock window onto its media stream so that the seek bar, ad-break
 * markers and window checks work in record-relative milliseconds. setRecord must run first. It
 * stores the record bounds and uses the first RecordStream to derive how far the stream starts
 * before the record (streamOffset) and ends after it, with -1 meaning unset. setMediaPosition
 * supplies the player position read by isWithinWindow, isAdBreakReached and updateSeekBar.
 * Progress is the media position minus streamOffset, and the recorded-so-far part is the time
 * since the record began, capped at its end.
 */
package app.recordplayback

import android.content.Context
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.compose.ui.platform.ComposeView
import app.base.ResourceIds
import app.core.AnalyticsEvents
import app.player2.AdBreaksInfo
import app.player4.AdBreak
import app.player4.MediaPosition
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordStream
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.slf4j.LoggerFactory

class RecordSeekBarDelegate {

    companion object {
        private val LOG = LoggerFactory.getLogger(RecordSeekBarDelegate::class.java)
    }

    /**
     * Record bounds on the System.currentTimeMillis clock, or -1 before setRecord.
     */
    private var startTime: Long = -1
    private var endTime: Long = -1

    private var mediaPosition: MediaPosition? = null
    /**
     * After setRecord this is never negative, so its -1 checks below only hold before the first
     * setRecord.
     */
    private var streamOffset: Long = -1
    private var streamStart: Long = -1
    /**
     * Broadcast begin and end from the stream, read by isAdBreakReached.
     */
    private var adjustedOffset: Long = -1
    private var streamAdjustment: Long = -1
    private var streamEnd: Long = -1

    // Last computed progress, reused when no media position is available
    private var lastSeekPosition: Int = 0

    /**
     * Zero before any record is set; otherwise the gap between stream start and record start.
     */
    val offset: Long
        get() = if (startTime == -1L) 0L else streamOffset
    /**
     * Zero before setRecord because both bounds are -1.
     */
    val duration: Long
        get() = endTime - startTime

    /**
     * True when progress has reached the elapsed part of the record. It also refreshes
     * lastSeekPosition and returns false without setRecord or a media position.
     */
    fun isWithinWindow(lastPlayedPosition: Long): Boolean {
        if (streamOffset == -1L) return false
        mediaPosition?.let {
            val mediaPositionMilli = it.getPosition(TimeUnit.MILLISECONDS)
            lastSeekPosition = toProgress(mediaPositionMilli, lastPlayedPosition)
            return lastSeekPosition >= elapsedMillis()
        }
        return false
    }

    /**
     * seekPosition is a fraction of the broadcast length. With streamStart 0, a broadcast from
     * 60000 to 3660000 and seekPosition 0.5, the threshold is 60000 + 1800000 = 1860000 ms of
     * media position.
     */
    fun isAdBreakReached(adjustedStreamOffset: Long, seekPosition: Float): Boolean {
        if (streamOffset == -1L) return false
        mediaPosition?.let {
            val currentPosition = it.getPosition(TimeUnit.MILLISECONDS)
            val streamWithoutAdjustment = streamEnd - adjustedOffset
            if (streamWithoutAdjustment > 0) {
                if (streamStart <= adjustedOffset &&
                    currentPosition >= adjustedOffset - streamStart + (streamWithoutAdjustment * seekPosition).toLong()) {
                    return true
                }
            }
        }
        return false
    }

    fun setMediaPosition(mediaPosition: MediaPosition) {
        this.mediaPosition = mediaPosition
    }

    fun setRecord(context: Context, record: Record, recordStreams: List<RecordStream>) {
        //Determine the offset for the record
        this.startTime = record.beginTimestamp
        this.endTime = record.endTimestamp

        // Reset so that values from an earlier record never survive when the new stream list is
        // empty.
        streamOffset = -1
        streamAdjustment = -1
        streamStart = -1
        adjustedOffset = -1
        streamEnd = -1

        try {
            // Only the first stream is used. A stream that begins at 1000000 with a record at
            // 1300000 gives a streamOffset of 300000.
            recordStreams.getOrNull(0)?.let { recordStream ->
                this.streamStart = recordStream.streamBeginTimestamp
                val streamEndTimestamp = recordStream.streamEndTimestamp
                adjustedOffset = recordStream.broadcastBeginTimestamp
                streamEnd = recordStream.broadcastEndTimestamp
                streamOffset = this.startTime - streamStart
                streamAdjustment = streamEndTimestamp - this.endTime
            }
        } catch (e: Exception) {
            // Fixed 5- and 30-minute margins are used when reading the stream throws.
            streamOffset = 5 * 60 * 1000L
            streamAdjustment = 30 * 60 * 1000L
        }

        //Incorrect values
        if (streamOffset < 0) {
            // Also reached for an empty list, where streamOffset stays -1. The magnitude is sent
            // in whole minutes by integer division, so -150000 becomes 2, and the value is then
            // clamped to 0.
            val errMessage = context.getString(ResourceIds.record_start_offset_error)
            AnalyticsEvents.trackError(errMessage, (abs(streamOffset)/1000/60).toString())
            streamOffset = 0
        }
        if (streamAdjustment < 0) {
            val errMessage = context.getString(ResourceIds.record_end_offset_error)
            AnalyticsEvents.trackError(errMessage, (abs(streamAdjustment)/1000/60).toString())
            streamAdjustment = 0
        }
    }

    /**
     * Keeps breaks that overlap the record window in stream time, shifts them to record time and
     * clips them to 0..duration. With streamOffset 300000 and duration 3600000, a break from
     * 200000 to 400000 becomes 0 to 100000; a null view draws nothing.
     */
    fun updateAdBreaks(adBreaks: List<AdBreak>, adBreaksInfoView: ComposeView?) {//Convert as duration info
        val duration = this.duration

        //1. keep only relevant ones
        val filteredAdBreaks = adBreaks.filter {
            it.endTimeMs >= streamOffset && it.startTimeMs <= streamOffset + duration
        }
        val adBreakList = filteredAdBreaks.map {
                val startTimeMs = max(it.startTimeMs - streamOffset, 0L)
                val endTimeMs = min(it.endTimeMs - streamOffset, duration)
                it.copy(
                    startTimeMs = startTimeMs,
                    endTimeMs = endTimeMs
                )
            }

        adBreaksInfoView?.setContent {
            AdBreaksInfo(duration, adBreakList)
        }
    }

    /**
     * Now minus start while recording, or the full duration once endTime has passed.
     */
    private fun elapsedMillis() : Int {
        return ((if (endTime <= System.currentTimeMillis()) endTime else System.currentTimeMillis()) - startTime).toInt()
    }

    /**
     * A lastPlayedPosition under 2 means no progress; otherwise the media position is shifted back
     * by streamOffset and floored at 0, so 400000 with an offset of 300000 gives 100000.
     */
    private fun toProgress(mediaTime: Long, lastPlayedPosition: Long) : Int {
        val absProgress = mediaTime.toInt()
        val elapsed = elapsedMillis()
        val lastProgress = if (lastPlayedPosition < 2) 0 else (absProgress - streamOffset).toInt()
        return max(lastProgress, 0)
    }

    private fun applyProgress(
        lastPlayedPosition: Long,
        buffered: Int,
        maxDuration: Int,
        progress: Int,
        seekBar: AppCompatSeekBar
    ) {
        // Nothing changes until something has played; secondaryProgress shows the elapsed part of
        // the record.
        if (lastPlayedPosition > 0) {
            seekBar.max = maxDuration
            seekBar.progress = progress
            seekBar.secondaryProgress = 0
            seekBar.secondaryProgress = buffered
        }
    }

    fun updateSeekBar(lastPlayedPosition: Long, seekBar: AppCompatSeekBar) {
        val bufferedDuration: Int
        val maxDuration: Int
        // Without a media position the bar gets max 0 and reuses the last computed progress.
        if (mediaPosition != null) {
            maxDuration = this.duration.toInt()
            bufferedDuration = elapsedMillis()
            val mediaTime = mediaPosition!!.getPosition(TimeUnit.MILLISECONDS)
            lastSeekPosition = toProgress(mediaTime, lastPlayedPosition)
        } else {
            bufferedDuration = 0
            maxDuration = 0
        }
        applyProgress(lastPlayedPosition, bufferedDuration, maxDuration, lastSeekPosition, seekBar)
    }
}
