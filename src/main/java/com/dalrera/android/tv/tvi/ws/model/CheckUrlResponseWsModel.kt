package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * The JSON key codeRetour maps to returnCode; all three fields are non-nullable.
 */
data class CheckUrlResponseWsModel (
    @JsonName("codeRetour") val returnCode: Int,
    @JsonName("secured") val secured: Boolean,
    @JsonName("line") val line: String
)
