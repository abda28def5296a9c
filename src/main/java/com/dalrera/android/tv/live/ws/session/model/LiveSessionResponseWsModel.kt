package com.dalrera.android.tv.live.ws.session.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * The session service's answer: a "success" return code and how long (in seconds) the right
 * lasts before it must be verified again.
 */
data class LiveSessionResponseWsModel(
    @field:c_2("returnCode") val returnCode: String? = null,
    @field:c_2("ttlChannelScds") val ttlChannelScds: Int? = null,
)
