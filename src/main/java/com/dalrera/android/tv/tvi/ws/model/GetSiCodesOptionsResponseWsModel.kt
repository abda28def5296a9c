/*
 * Wraps an options response in an envelope of id and state, all parsed by Gson and all nullable.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class GetSiCodesOptionsResponseWsModel(
        @SerializedName("id") val id: String?,
        @SerializedName("state") val state: String?,
        @SerializedName("data") val data: GetOptionsResponseWsModel?
)
