/*
 * Gson model of an error's code and message; keys absent from the JSON leave null.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AscErrorWsModel(
    @Expose
    @SerializedName("code")
    var code: String? = null,
    @Expose
    @SerializedName("message")
    var message: String? = null
)
