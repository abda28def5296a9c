/*
 * Gson-mapped error body with errorCode, label, message and id; every field is nullable, so an
 * absent JSON key becomes null.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class BelteVioErrorWsModel(
    @SerializedName("errorCode") val errorCode: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("id") val id: String?
)
