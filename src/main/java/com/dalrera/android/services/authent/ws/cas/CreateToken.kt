package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.SerializedName as JsonName
import com.google.gson.annotations.Expose as ModelField

internal class CreateToken {
    @ModelField
    @JsonName("code")
    var code: String? = null
        private set
    @ModelField
    @JsonName("token")
    var token: String? = null
        private set
    @ModelField
    @JsonName("message")
    var message: String? = null
        private set

    /**
     * Always returns an empty string, so logging this object never prints the code, token or
     * message.
     */
    override fun toString(): String {
        return ""
    }
}
