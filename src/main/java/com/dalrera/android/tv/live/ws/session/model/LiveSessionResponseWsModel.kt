package com.dalrera.android.tv.live.ws.session.model

import com.google.gson.annotations.SerializedName

/**
 * The session service's answer: a "success" return code and how long (in seconds) the right
 * lasts before it must be verified again.
 */
data class LiveSessionResponseWsModel(
    @field:SerializedName("returnCode") val returnCode: String? = null,
    @field:SerializedName("ttlChannelScds") val ttlChannelScds: Int? = null,
)
