package app.playback2

import app.drm.DrmSecurityLevel
import app.player4.PlayerEventListener
import com.dalrera.android.tv.v2.model.MediaStream

/**
 * Map stream protocol to Youbora protocol name.
 */
internal fun MediaStream.StreamProtocol.toProtocolName(): String? = when (this) {
    MediaStream.StreamProtocol.HLS -> "HLS"
    // SS is reported as "MSS". Protocols not listed give null.
    MediaStream.StreamProtocol.SS -> "MSS"
    MediaStream.StreamProtocol.DASH -> "DASH"
    else -> null
}

/**
 * Map stream type to Youbora media type string.
 */
internal fun MediaStream.StreamType.toMediaType(): String? = when (this) {
    MediaStream.StreamType.VOD -> "VOD"
    MediaStream.StreamType.LIVE -> "LIVE"
    MediaStream.StreamType.REPLAY -> "REPLAY"
    MediaStream.StreamType.NPVR -> "NPVR"

    MediaStream.StreamType.RADIO -> "RADIO"
    // LIVE_RESTART is reported as "RESTART". Types not listed give null.
    MediaStream.StreamType.LIVE_RESTART -> "RESTART"
    MediaStream.StreamType.OTHER -> "OTHER"

    else -> null
}

/**
 * Map the DRM security level of MediaInfo to the Youbora DRM name.
 */
internal fun PlayerEventListener.MediaInfo2.toMediaType(): String? = when (streamType) {
    // This keys on streamType compared with DrmSecurityLevel values. Any other level gives null,
    // and the DRM fields stay null.
    DrmSecurityLevel.WIDEVINE_LEVEL1 -> "widevine_lvl1"
    DrmSecurityLevel.WIDEVINE_LEVEL3 -> "widevine_lvl3"
    DrmSecurityLevel.PLAYREADY -> "playready"
    else -> null
}
