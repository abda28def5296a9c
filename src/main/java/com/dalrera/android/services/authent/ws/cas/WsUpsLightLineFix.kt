package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.Expose

/**
 * A modeled container for a fix line.
 *
 * @property crmId Is the crmId for the line.
 * @property numericable True if numericable line, False otherwise.
 */
data class WsUpsLightLineFix(
    @Expose @SerializedName("crmid") var crmId: String? = null,
    @Expose @SerializedName("gamme") var gamme: String? = null,
    @Expose @SerializedName("idNC") var idNc: String? = null,
    @Expose @SerializedName("isNumericable") var numericable: Boolean? = null,
    @Expose @SerializedName("ndi") var ndi: String? = null,
    @Expose @SerializedName("profilPSW") var profilPsw: String? = null,
    @Expose @SerializedName("pseudo") var pseudo: String? = null,
    @Expose @SerializedName("statutJoya") var joyaStatus: String? = null,
    @Expose @SerializedName("technoLigne") var technoLine: String? = null,
    @Expose @SerializedName("typeCSU") var csuStatus: String? = null
)
