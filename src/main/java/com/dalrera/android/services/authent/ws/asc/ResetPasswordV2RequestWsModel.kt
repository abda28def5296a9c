package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.Expose as ModelField
import com.google.gson.annotations.SerializedName as JsonName

/**
 * All fields are mutable and nullable, and profileClient is sent under the key "profilClient".
 */
internal data class ResetPasswordV2RequestWsModel(
    @ModelField @JsonName("login") var login: String? = null,

    @ModelField @JsonName("media") var media: String? = null,

    @ModelField @JsonName("profilClient") var profileClient: String? = null
)
