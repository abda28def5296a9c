/*
 * Gson-mapped body with a single nullable field read from the JSON key error.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class TviHttp401ErrorWsModel(
    @SerializedName("error") val error: String?
)
