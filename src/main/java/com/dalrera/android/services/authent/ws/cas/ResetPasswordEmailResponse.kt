/*
 * Gson model for the email reset reply, whose content sits under the
 * "ReponseGestionTokenCreerToken" key and is null when absent.
 */
package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class ResetPasswordEmailResponse() {
    @Expose
    @SerializedName("ReponseGestionTokenCreerToken")
    var resetPasswordContent: ResetPasswordEmailContent? = null

    override fun toString(): String {
        return ""
    }
}
