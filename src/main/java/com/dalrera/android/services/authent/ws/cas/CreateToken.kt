/*
 * Gson fills code, token and message by reflection, and the private setters stop other code from
 * changing them; toString returns an empty string.
 */
package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.Expose

internal class CreateToken {
    @Expose
    @SerializedName("code")
    var code: String? = null
        private set
    @Expose
    @SerializedName("token")
    var token: String? = null
        private set
    @Expose
    @SerializedName("message")
    var message: String? = null
        private set

    override fun toString(): String {
        return ""
    }
}
