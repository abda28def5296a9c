/*
 * Gson model for the SMS notification details in a reset reply: the address and media used, both
 * null when missing from the JSON.
 */
package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class ResetPasswordSmsContent {

    @Expose
    @SerializedName(value = "notificationAdresse")
    var notificationAddress: String? = null

    @Expose
    @SerializedName(value = "notificationMedia")
    var notificationMedia: String? = null

    /**
     * Returns an empty string, so printing hides both fields.
     */
    override fun toString(): String {
        return ""
    }
}
