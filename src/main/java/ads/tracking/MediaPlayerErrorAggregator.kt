/*
 * Accumulates player errors for one stream in an hour-long window and reports the window as a
 * single STAT MediaPlayerError through the dispatcher. recordError opens the window on its first
 * call. It flushes the window when a later error arrives more than an hour after the window
 * opened. setCurrentStream flushes when the stream changes, and endSession flushes on demand. All
 * three share the counters below, and each flush zeroes them, so a report never spans two streams
 * or two windows.
 */
package ads.tracking

import com.dalrera.android.tv.v2.model.Criticality
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Counts player errors for the current stream and reports them as one `STAT`-level
 * [MediaPlayerError] after an hour, when the stream changes or when the session ends.
 */
class MediaPlayerErrorAggregator(
    private val key: String,
    private val dispatcher: PlaybackErrorListener,
) {
    private var currentStream: MediaStream? = null
    /**
     * Zero means no window is open; recordError starts a new window only while this is zero.
     */
    private var windowStartMillis: Long = 0
    private var minuteStartMillis: Long = 0
    /**
     * Counts one-minute spans that contain errors, not the errors themselves. For example, errors
     * at 0 s, 30 s and 90 s give 2 here and 3 in totalErrorCount, and the report's message is "2".
     */
    private var minuteErrorCount: Int = 0
    private var totalErrorCount: Int = 0
    private var totalErrorValue: Int = 0

    private fun emitStats() {
        // Nothing is sent when no error was recorded since the last reset.
        if (minuteErrorCount > 0) {
            val metadata = HashMap<String, String>()
            metadata["totalErrorCount"] = totalErrorCount.toString()
            if (totalErrorValue > 0) metadata["totalErrorValue"] = totalErrorValue.toString()
            dispatcher.reportError(
                MediaPlayerError(
                    key,
                    minuteErrorCount.toString(),
                    currentStream,
                    null,
                    metadata,
                    Criticality.STAT,
                ),
            )
        }
    }

    fun recordError(value: Int = 0) {
        val now = System.currentTimeMillis()
        if (windowStartMillis == 0L) windowStartMillis = now
        if (now - windowStartMillis > 3600 * 1000) {
            emitStats()
            windowStartMillis = now
            minuteStartMillis = 0
            minuteErrorCount = 0
            totalErrorCount = 0
            totalErrorValue = 0
        }
        if (now - minuteStartMillis > 60 * 1000) {
            minuteStartMillis = now
            minuteErrorCount++
        }
        totalErrorCount++
        totalErrorValue += value
    }

    fun endSession() {
        if (windowStartMillis > 0 && currentStream != null) {
            emitStats()
            windowStartMillis = 0
            minuteStartMillis = 0
            minuteErrorCount = 0
            totalErrorCount = 0
            totalErrorValue = 0
        }
    }

    fun setCurrentStream(stream: MediaStream?) {
        if (stream != currentStream) {
            if (currentStream != null) emitStats()
            windowStartMillis = 0
            minuteStartMillis = 0
            minuteErrorCount = 0
            totalErrorCount = 0
            totalErrorValue = 0
        }
        // Assigned after the flush, so the report carries the previous stream.
        currentStream = stream
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(MediaPlayerErrorAggregator::class.java)
    }
}
