package com.dalrera.android.tv.live.ws.channels.model

import com.google.gson.annotations.SerializedName as JsonName

data class ChannelStreamWsModel(
    @JsonName("drm") var drm: String? = null,
    @JsonName("format") var format: String? = null,
    @JsonName("url") var url: String? = null,
    @JsonName("bitrate") var bitrate: Int? = null,
    @JsonName("definition") var definition: String? = null,
    @JsonName("casId") var casId: String? = null,
    @JsonName("casProvider") var casProvider: String? = null,
    @JsonName("casServiceId") var casServiceId: String? = null
) {

    /**
     * Only format and url are required; drm, bitrate and the CAS fields may stay null on a valid
     * stream.
     */
    val isValid: Boolean
        get() = format != null && url != null
}
