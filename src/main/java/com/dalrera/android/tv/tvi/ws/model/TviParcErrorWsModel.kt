package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * status is the only numeric field here; it and every other field may be null.
 */
data class TviParcErrorWsModel(
    @c_2("type") val type: String?,
    @c_2("message") val message: String?,
    @c_2("errorCode") val errorCode: String?,
    @c_2("status") val status: Int?,
    @c_2("label") val label: String?
)
