/*
 * Gson model for a reset-by-email result: a numeric return code, its label and an exception text.
 */
package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class ResetPasswordEmailContent {

    /**
     * Setters are private, so code outside the class cannot change these values; each stays null
     * when the JSON lacks its key.
     */
    @Expose
    @SerializedName(value = "codeRetour")
    var code: Int? = null
        private set

    @Expose
    @SerializedName(value = "libelleRetour")
    var message: String? = null
        private set

    @Expose
    @SerializedName(value = "exception")
    var exception: String? = null
        private set

    /**
     * Returns an empty string, so printing this object shows none of its fields.
     */
    override fun toString(): String {
        return ""
    }
}
