/*
 * Gson model of a URL-check reply; the JSON key codeRetour fills returnCode.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class CheckUrlResponseWsModel (
    @SerializedName("codeRetour") val returnCode: Int,
    @SerializedName("secured") val secured: Boolean,
    @SerializedName("line") val line: String
)
