/*
 * Copies buffer durations, the target byte size and the time-versus-size priority from a
 * LoadControlConfiguration onto a DefaultLoadControl builder. It returns the same builder for
 * further chaining.
 */
package player

import androidx.media3.exoplayer.DefaultLoadControl
import app.playback.config.LoadControlConfiguration

fun DefaultLoadControl.Builder.applyLoadControlConfiguration(loadControlConfiguration: LoadControlConfiguration): DefaultLoadControl.Builder {
    // setBufferDurationsMs checks the ordering of these values and throws IllegalArgumentException
    // if they conflict.
    return setBufferDurationsMs(
        loadControlConfiguration.minBufferMs,
        loadControlConfiguration.maxBufferMs,
        loadControlConfiguration.bufferForPlaybackMs,
        loadControlConfiguration.bufferForPlaybackAfterRebufferMs
    )
        .setTargetBufferBytes(loadControlConfiguration.targetBufferBytes)
        .setPrioritizeTimeOverSizeThresholds(loadControlConfiguration.prioritizeTimeOverSizeThresholds)
}
