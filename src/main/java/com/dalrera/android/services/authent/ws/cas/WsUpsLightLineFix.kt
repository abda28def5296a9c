package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.SerializedName as JsonName
import com.google.gson.annotations.Expose as ModelField

/**
 * A modeled container for a fix line.
 *
 * @property crmId Is the crmId for the line.
 * @property numericable True if numericable line, False otherwise.
 */
data class WsUpsLightLineFix(
    @ModelField @JsonName("crmid") var crmId: String? = null,
    @ModelField @JsonName("gamme") var gamme: String? = null,
    @ModelField @JsonName("idNC") var idNc: String? = null,
    @ModelField @JsonName("isNumericable") var numericable: Boolean? = null,
    @ModelField @JsonName("ndi") var ndi: String? = null,
    @ModelField @JsonName("profilPSW") var profilPsw: String? = null,
    @ModelField @JsonName("pseudo") var pseudo: String? = null,
    @ModelField @JsonName("statutJoya") var joyaStatus: String? = null,
    @ModelField @JsonName("technoLigne") var technoLine: String? = null,
    @ModelField @JsonName("typeCSU") var csuStatus: String? = null
)
