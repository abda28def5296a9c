/*
 * Maps an error body's message and code strings through Gson.
 */
package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName

/**
 * Both fields stay null when the JSON omits them.
 */
data class SunErrorWsModel(
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("code")
    var code: String? = null
)
