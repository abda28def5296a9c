/*
 * Gson model of one media entry with five nullable strings; the JSON keys "libelle" and "adresse"
 * bind to label and address, and missing keys stay null.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AscMediaForResetPasswordV2WsModel(
    @Expose
    @SerializedName("type")
    var type: String? = null,
    @Expose
    @SerializedName("notification")
    var notification: String? = null,
    @Expose
    @SerializedName("media")
    var media: String? = null,
    @Expose
    @SerializedName("libelle")
    var label: String? = null,
    @Expose
    @SerializedName("adresse")
    var address: String? = null
)
