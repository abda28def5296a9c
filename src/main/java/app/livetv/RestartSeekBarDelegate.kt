/*
 * Keeps the timing state of a restartable program and turns it into seek bar progress, label text
 * and label positions. applyRestartData sets the program, the start and end offsets and the live
 * flag, while setMediaPosition and setSeekBarWidth supply the player position and the bar width.
 * From that shared state, updateProgress sets the bars' max and progress values,
 * updateThumbPosition and updateThumbLabel move the label views, and updateAdBreaks draws the ad
 * markers. Widening by the offsets applies only while the current program is the same instance
 * that applyRestartData stored.
 */
package app.livetv

import android.graphics.Point
import android.graphics.Rect
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.compose.ui.platform.ComposeView
import app.browse.MultiDrmPlayback
import app.extension.formatDuration
import app.extension.formatTime
import app.player2.AdBreaksInfo
import app.player4.AdBreak
import app.player4.MediaPosition
import com.dalrera.android.tv.live.model.Program
import java.util.concurrent.TimeUnit
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class RestartSeekBarDelegate {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(RestartSeekBarDelegate::class.java)
    }

    /**
     * Milliseconds from the program start, shifted by offset. When live it uses the program end,
     * otherwise the wall clock. For example, a start 30 minutes ago with an offset of 600000 gives
     * 2400000. Without a program it is 0.
     */
    val currentPosition: Int
        get() =
            program?.let { program ->
                ((if (isLive) {
                        program.endDateMs
                    } else {
                        System.currentTimeMillis()
                    }) - program.startDateMs + offset)
                    .toInt()
            } ?: 0

    /**
     * Start of the current program minus start of the restart program, plus offset. When either
     * program is null, only offset remains.
     */
    val restartDuration: Long
        get() {
            val restartProgram = program
            val startProgram = startProgram
            return (restartProgram?.let { restartProgram ->
                startProgram?.let { startProgram ->
                    restartProgram.startDateMs - startProgram.startDateMs
                }
            } ?: 0L) + offset
        }

    private var program: Program? = null
    /**
     * Set only by applyRestartData. Identity comparisons against program decide whether the
     * offsets widen the bar.
     */
    var startProgram: Program? = null
        private set
    /**
     * Taken from the restart data's startTime. It extends the bar before the program start.
     */
    var offset = 0L
        private set
    /**
     * Taken from the restart data's endTime. It extends the bar past the program end, but only for
     * startProgram.
     */
    private var extraOffset = 0L
    var isLive = false
        private set
    /**
     * Last value computed by updateProgress. It is kept unchanged when a call lacks a program or
     * media position.
     */
    var seekOffset: Int = 0
        private set
    /**
     * Holds the bar width in pixels given to setSeekBarWidth, not a time.
     */
    var thumbOffset = 0L
    private var mediaPosition: MediaPosition? = null
    /**
     * True until applyRestartData runs, and again when both restart times are 0. While true, both
     * labels stay untranslated.
     */
    private var atStart: Boolean = true

    private val view1Origin = Point()
    private val view2Origin = Point()
    private val thumbOrigin = Point()
    private val view1Rect = Rect()
    private val view2Rect = Rect()
    private val thumbRect = Rect()

    /**
     * When seeking behind the current position, the result is current minus the seek distance
     * relative to the player. For example, current 600000, seek 500000 and media 20000 give 600000
     * - 480000 = 120000. Otherwise the player's own position is used.
     */
    private fun computeSeekOffset(
        mediaPositionMs: Long,
        seekPosition: Long,
        currentPosition: Int
    ) = if (seekPosition < currentPosition) {
        (currentPosition - (seekPosition - mediaPositionMs)).toInt()
    } else {
        mediaPositionMs.toInt()
    }

    private fun formatTime(position: Long): String {
        val mediaPosition = mediaPosition
        val program = program
        // For linear playback the position becomes a clock time counted from program start minus
        // offset. Otherwise it is shown as an elapsed duration.
        return if (mediaPosition?.type == MediaPosition.Type.LINEAR && program != null) {
            (program.startDateMs - offset + position).formatTime()
        } else {
            position.formatDuration()
        }
    }

    private fun updateSeekBars(
        position: Long,
        current: Int,
        duration: Int,
        progress: Int,
        vararg seekBars: AppCompatSeekBar
    ) {
        // Skipped for a non-positive position, so the bars keep their previous values.
        if (seekBars.isNotEmpty() && position > 0) {
            seekBars.forEach { seekBar ->
                seekBar.max = duration
                seekBar.progress = progress
                // Secondary progress is cleared to 0 before it is set to current.
                seekBar.secondaryProgress = 0
                seekBar.secondaryProgress = current
            }
        }
    }

    fun setProgram(program: Program?) {
        this.program = program
    }

    fun setMediaPosition(mediaPosition: MediaPosition) {
        this.mediaPosition = mediaPosition
    }

    /**
     * The program set last by setProgram or applyRestartData.
     */
    val currentProgram: Program?
        get() = program

    /**
     * Span of the seek bar in milliseconds: the program's length, widened by both offsets for the
     * program given in applyRestartData, as updateProgress sets the bar's max; 0 without a program.
     */
    val seekWindow: Long
        get() = program?.let { program ->
            program.endDateMs - program.startDateMs + if (program === startProgram) offset + extraOffset else 0L
        } ?: 0L

    /**
     * The thumb travels over the bar's measured width; updateThumbPosition places the labels on it.
     */
    fun setSeekBarWidth(width: Int) {
        thumbOffset = width.toLong()
    }

    fun updateThumbPosition(seekBar: AppCompatSeekBar?, view1: TextView?, view2: TextView?) {
        if (seekBar != null && view1 != null && view2 != null)
            program?.let { program ->
                var translation1X = 0f
                var translation2X = 0f
                // Live: view1 is placed at the offset's share of the thumb width. For example,
                // with a 3600000 program, offset 600000, extraOffset 0 and width 1000, the share
                // is 600000/4200000 of 1000, about 142.9 px, minus half of view1. view2 is moved
                // by the extraOffset share of the width.
                if (atStart) {
                    translation1X = 0f
                    translation2X = 0f
                } else if (isLive) {
                    val duration = (program.endDateMs - program.startDateMs + offset + extraOffset)
                        .toFloat()
                    translation1X =
                        seekBar.paddingStart + thumbOffset * (offset / duration) - view1.width / 2f
                    translation2X =
                        thumbOffset * (1 - ((duration - extraOffset) / duration)) - seekBar.paddingEnd / 2f
                } else {
                    translation1X =
                        thumbOffset * (offset / (program.endDateMs - program.startDateMs + offset).toFloat())
                    translation2X = 0f
                }
                // view2 is shifted leftward by its computed amount.
                view2.translationX = -translation2X
                view1.translationX = translation1X
            }
    }

    fun updateThumbLabel(seekBar: SeekBar?, view: TextView?, view1: TextView?, view2: TextView?) {
        if (seekBar != null && view != null && view1 != null && view2 != null) {
            // The label shows the bar's progress as time, centred on the thumb's bounds.
            view.text = formatTime(seekBar.progress.toLong())
            view.translationX = seekBar.thumb.bounds.exactCenterX() - view.width / 2

            view1Origin.set(view1.x.toInt(), view1.y.toInt())
            view2Origin.set(view2.x.toInt(), view2.y.toInt())
            thumbOrigin.set(view.x.toInt(), view.y.toInt())

            // Fills the reused Rect and Point fields with each view's global visible area.
            view1.getGlobalVisibleRect(view1Rect, view1Origin)
            view2.getGlobalVisibleRect(view2Rect, view2Origin)
            view.getGlobalVisibleRect(thumbRect, thumbOrigin)
        }
    }

    fun applyRestartData(restartData: MultiDrmPlayback) {
        offset = restartData.startTime
        extraOffset = restartData.endTime
        program = restartData.program
        // The same instance is stored twice so the identity checks elsewhere treat this program as
        // the restart one.
        startProgram = restartData.program
        isLive = restartData.isAllowRestart
        atStart = restartData.endTime == 0L && restartData.startTime == 0L
    }

    fun updateAdBreaks(adBreaks: List<AdBreak>, adBreakComposeView: ComposeView?) {
        var extraStartOffset = 0L
        var extraEndOffset = 0L
        program.let { program ->
            startProgram.let { startProgram ->
                if (program != null && startProgram != null) {
                    // Ad markers use the same span as seekWindow, widened only for the restart
                    // program.
                    if (program === startProgram) {
                        extraStartOffset = offset
                        extraEndOffset = extraOffset
                    }
                    val duration = program.endDateMs - program.startDateMs + extraStartOffset + extraEndOffset
                    adBreakComposeView?.let {
                        adBreakComposeView.setContent {
                            AdBreaksInfo(duration, adBreaks)
                        }
                    }
                } else {
                    // Clears the markers when either program is missing.
                    adBreakComposeView?.let {
                        adBreakComposeView.setContent { }
                    }
                }
            }
        }

    }

    /**
     * If program or mediaPosition is null, duration and current are passed as 0 with the previous
     * seekOffset.
     */
    fun updateProgress(position: Long, vararg seekBars: AppCompatSeekBar) {
        var duration = 0
        var current = 0
        program?.let { program ->
            mediaPosition?.let { mediaPosition ->
                var extraStartOffset = 0L
                var extraEndOffset = 0L
                // Offsets apply only when program is the very instance from applyRestartData.
                // Another program gets its bare length.
                if (program === startProgram) {
                    extraStartOffset = offset
                    extraEndOffset = extraOffset
                }
                duration =
                    (program.endDateMs - program.startDateMs + extraStartOffset + extraEndOffset).toInt()
                current = currentPosition
                seekOffset = computeSeekOffset(
                    mediaPosition.getPosition(TimeUnit.MILLISECONDS),
                    position,
                    current
                )
            }
        }

        updateSeekBars(
            position,
            current,
            duration,
            seekOffset,
            *seekBars
        )
    }
}
