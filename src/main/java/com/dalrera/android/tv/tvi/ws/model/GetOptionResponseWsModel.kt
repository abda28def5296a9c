/*
 * Envelope of a single-option reply: id and state wrap an optional OptionWsModel.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class GetOptionResponseWsModel(
    @SerializedName("id")val id: String,
    @SerializedName("state") val state: String,
    @SerializedName("data") val data: OptionWsModel?
)
