package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.SerializedName as JsonName
import com.google.gson.annotations.Expose as ModelField

/**
 * Top-level createToken body; the result is nested under "createToken", null when missing.
 */
internal class CreateTokenResponse {
    @ModelField
    @JsonName("createToken")
    var createToken: CreateToken? = null
        private set
}
