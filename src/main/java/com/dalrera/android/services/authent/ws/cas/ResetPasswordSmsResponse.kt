/*
 * Gson model of the SMS reset reply, with notification details under "notification" and an
 * AscErrorWsModel under "wsPasswordError".
 */
package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalrera.android.services.authent.ws.asc.AscErrorWsModel

internal class ResetPasswordSmsResponse() {
    @Expose
    @SerializedName("notification")
    var notification: ResetPasswordSmsContent? = null

    /**
     * Either field may stay null, depending on which keys the reply contains.
     */
    @Expose
    @SerializedName("wsPasswordError")
    var error: AscErrorWsModel? = null


    override fun toString(): String {
        return ""
    }
}
