/*
 * Carries the details of a playback failure: code, message, the stream involved, cause, severity,
 * error kind and location, plus an optional retry action. Every field is mutable and has a default
 * except criticality, which callers must always supply.
 */
package com.dalrera.android.tv.v2.model

import java.util.HashMap
import app.player4.MediaPlayer2.PlayerErrorReason
import resources.TrackLabelStrings

data class MediaPlayerError(
    var code: String = "",
    var message: String = "",
    var mediaStream: MediaStream? = null,
    var exception: Exception? = null,
    var metadata: HashMap<*, *>? = null,
    var criticality: Criticality,
    var isContentError: Boolean = false,
    var errorType: PlayerErrorReason = PlayerErrorReason.PLAYER,
    var errorLocation: ErrorLocation = ErrorLocation.UNKNOWN,
    var retryAction: RetryAction? = null,
    var playbackErrorCode: Int? = null
) {

    companion object MediaPlayerErrorCompanion {

        /**
         * Maps the failure reason to a string id from TrackLabelStrings. Five reasons have their
         * own entry, e.g. VPN gives vpnError; every other reason, including the default PLAYER,
         * gives defaultError.
         */
        fun getErrorResId(errorType: PlayerErrorReason): Int {
            return when (errorType) {
                PlayerErrorReason.NETWORK -> TrackLabelStrings.networkError
                PlayerErrorReason.COUNTRY -> TrackLabelStrings.countryError
                PlayerErrorReason.VPN -> TrackLabelStrings.vpnError
                PlayerErrorReason.HDCP_CAPABILITIES -> TrackLabelStrings.hdcpError
                PlayerErrorReason.DEVICE_NOT_AUTHORIZED -> TrackLabelStrings.deviceNotAuthorizedError
                else -> TrackLabelStrings.defaultError
            }
        }
    }
}
