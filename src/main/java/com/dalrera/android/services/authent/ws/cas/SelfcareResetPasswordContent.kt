/*
 * Error code and message of a self-care reset reply, both strings that are null by default.
 */
package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.SerializedName

data class SelfcareResetPasswordContent(
    @SerializedName(value = "code") var code: String? = null,
    @SerializedName(value = "message") var message: String? = null
)
