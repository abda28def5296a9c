package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * All four fields are nullable, so callers cannot rely on any of them being present.
 */
data class BelteVioErrorWsModel(
    @c_2("errorCode") val errorCode: String?,
    @c_2("label") val label: String?,
    @c_2("message") val message: String?,
    @c_2("id") val id: String?
)
