/*
 * Base request body holding the login, which the SMS and email reset requests inherit and
 * serialise.
 */
package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal open class VerifyLoginRequest(login: String) {
    @Expose
    @SerializedName("login")
    var login: String = login
}
