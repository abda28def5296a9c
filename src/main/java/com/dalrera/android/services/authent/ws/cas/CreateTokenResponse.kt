/*
 * Gson wrapper for the createToken JSON object returned by the token-creation call.
 */
package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.Expose

internal class CreateTokenResponse {
    @Expose
    @SerializedName("createToken")
    var createToken: CreateToken? = null
        private set
}
