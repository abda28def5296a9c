/*
 * Self-care reset reply, where errorContent is filled from the "erreur" key and is otherwise null.
 */
package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.SerializedName

data class SelfcareResetPasswordResponse(
    @SerializedName(value = "erreur") var errorContent: SelfcareResetPasswordContent? = null
)
