package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Error body where both message and code are optional and default to null.
 */
data class SunErrorWsModel(
    @JsonName("message")
    var message: String? = null,
    @JsonName("code")
    var code: String? = null
)
