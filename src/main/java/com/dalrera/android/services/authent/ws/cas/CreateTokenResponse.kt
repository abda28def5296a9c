package com.dalrera.android.services.authent.ws.cas

import json.JsonName
import json.ModelField

/**
 * Top-level createToken body; the result is nested under "createToken", null when missing.
 */
internal class CreateTokenResponse {
    @ModelField
    @JsonName("createToken")
    var createToken: CreateToken? = null
        private set
}
