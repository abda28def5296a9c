/*
 * Represents a playback failure as an AppError that is always marked displayable, holding a
 * PlaybackReason that is both handed to AppError and returned by getType.
 */
package app.error2

import errors.AppError
import app.live.LiveAbortReason
import com.dalrera.android.tv.v2.model.MediaStream

class PlaybackException2(private val type: PlaybackReason, cause: Throwable? = null) :
    AppError(type, cause, displayable = true) {

    sealed class PlaybackReason {
        /**
         * The bitrate estimate is held as text, not as a number.
         */
        data class LowBandwidth(val bitrateEstimate: String) : PlaybackReason()
        data object PlaybackError : PlaybackReason()
        data object MaxDevices : PlaybackReason()
        data object DrmError : PlaybackReason()

        /**
         * Both fields are nullable, so either may be absent.
         */
        data class LiveSessionControl(
            val mediaStream: MediaStream?,
            val abortReason: LiveAbortReason?
        ) : PlaybackReason()
    }

    fun getType(): PlaybackReason = type
}
