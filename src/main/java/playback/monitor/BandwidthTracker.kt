/*
 * Feeds caller timestamps into a sliding window and checks it after each sample. recordSample
 * prunes and appends under a lock and reads the size, then checkLowBitrate compares the meter's
 * estimate with the track controller's lowest video bitrate. A positive check empties the window,
 * sends a formatted rate string to the playback callbacks and resets the listener's counter.
 */
package playback.monitor

import android.content.res.Resources
import androidx.media3.exoplayer.upstream.BandwidthMeter
import app.player.AppStrings
import app.player.ExoTrackController
import app.player.PlaybackSettings
import ads.tracking.PlaybackErrorListener
import java.util.Locale

/**
 * Keeps the timestamps of recent events from the last five minutes and warns the
 * UI/analytics layer when, after enough of them, the observed bandwidth is lower
 * than the lowest available video representation.
 */
class BandwidthTracker(
    private val trackHandler: ExoTrackController,
    private val bandwidthMeter: BandwidthMeter,
    private val playerCallback: PlaybackSettings,
    private val listener: PlaybackErrorListener?,
    private val resources: Resources
) {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(BandwidthTracker::class.java)
    }

    private val samples = ArrayList<Long>()

    fun recordSample(now: Long) {
        // Pruning, appending and reading the size happen under one lock, so concurrent callers get
        // a consistent count. The bitrate check runs after the lock is released.
        val altSize = synchronized(samples) {
            // The window reaches 300,000 ms back from the caller's timestamp. For example, now =
            // 1,000,000 drops every sample below 700,000.
            val cutoff = now - 5 * 60 * 1000L
            samples.removeIf { it < cutoff }
            samples.add(now)
            samples.size
        }

        checkLowBitrate(altSize)
    }

    private fun checkLowBitrate(size: Int) {
        if (size < 5) return

        val lowestBitrate = trackHandler.getLowestVideoBitrate()
        val bitrateEstimate = bandwidthMeter.bitrateEstimate

        // A negative lowest bitrate skips the warning. A triggered warning empties the window, so
        // the next one needs five fresh samples.
        if (lowestBitrate >= 0 && bitrateEstimate < lowestBitrate) {
            clearSamples()
            playerCallback.getCallbacks()?.onUrlChanged(formatBitrate(bitrateEstimate))
            listener?.resetLowBandwidthCounter()
        }
    }

    fun clearSamples() {
        synchronized(samples) {
            samples.clear()
        }
    }

    private fun formatBitrate(bitrate: Long): String {
        return when {
            // Thresholds are strict. 1,500,000 gives 1.5 with the Mbps format, exactly 1,000,000
            // goes to the Kbps branch as 1000.0, and exactly 1000 is printed as bits per second.
            bitrate > 1000000 -> String.format(
                Locale.getDefault(),
                resources.getString(AppStrings.mbpsFormat),
                bitrate / 1000000f
            )

            bitrate > 1000 -> String.format(
                Locale.getDefault(),
                resources.getString(AppStrings.kbpsFormat),
                bitrate / 1000f
            )

            else -> String.format(
                Locale.getDefault(),
                resources.getString(AppStrings.bpsFormat),
                bitrate
            )
        }
    }
}
