/*
 * Request body for a reset by email that adds the notificationEndUser flag to the login and
 * notification media set by its superclasses.
 */
package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class ResetPasswordEmailRequest(
    login: String,
    notificationMedia: String,
    notificationEndUser: Boolean
) : ResetPasswordSmsRequest(login, notificationMedia) {

    @Expose
    @SerializedName("notificationEndUser")
    var notificationEndUser: Boolean = notificationEndUser
}
