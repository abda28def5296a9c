/*
 * Envelope of a channel-options reply; unlike the catalog and option envelopes, id and state are
 * nullable.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class GetChannelOptionsResponseWsModel (
    @SerializedName("id") val id: String?,
    @SerializedName("state") val state: String?,
    @SerializedName("data") val data: GetOptionsResponseWsModel?
)
