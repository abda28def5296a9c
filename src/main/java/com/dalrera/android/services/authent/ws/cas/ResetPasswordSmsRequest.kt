/*
 * Open request body that adds notificationMedia to the inherited login; ResetPasswordEmailRequest
 * extends it to add its own flag.
 */
package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal open class ResetPasswordSmsRequest(
    login: String,
    notificationMedia: String
) : VerifyLoginRequest(login) {
    @Expose
    @SerializedName("notificationMedia")
    var notificationMedia: String = notificationMedia
}
