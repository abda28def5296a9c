package com.dalrera.android.tv.live.ws.channels.model

import com.google.gson.annotations.SerializedName

/**
 * Describes one stream entry parsed by Gson, with mutable fields for DRM, CAS and playback
 * details, each null when the payload omits it.
 */
data class ChannelStreamWsModel(
    @SerializedName("drm") var drm: String? = null,
    @SerializedName("format") var format: String? = null,
    @SerializedName("url") var url: String? = null,
    @SerializedName("bitrate") var bitrate: Int? = null,
    @SerializedName("definition") var definition: String? = null,
    @SerializedName("casId") var casId: String? = null,
    @SerializedName("casProvider") var casProvider: String? = null,
    @SerializedName("casServiceId") var casServiceId: String? = null
) {

    /**
     * Needs both format and url; bitrate, drm, definition and the CAS fields may be null without
     * making the stream invalid.
     */
    val isValid: Boolean
        get() = format != null && url != null
}
