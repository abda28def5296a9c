/*
 * Self-care reset request body; all three fields are non-null, so callers must supply login,
 * notification media and profilPSW.
 */
package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.SerializedName

data class SelfcareResetPasswordRequest(
    @SerializedName(value = "login") var login: String,
    @SerializedName(value = "mediaNotification") var mediaNotification: String,
    @SerializedName(value = "profilPSW") var profilPSW: String
)
