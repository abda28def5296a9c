/*
 * Gson-mapped error body with type, message, errorCode and label strings and an Int status; all
 * are nullable, so a missing key reads as null.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class TviParcErrorWsModel(
    @SerializedName("type") val type: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("errorCode") val errorCode: String?,
    @SerializedName("status") val status: Int?,
    @SerializedName("label") val label: String?
)
