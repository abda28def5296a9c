package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.Expose as ModelField
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Represent mobile line information
 */
data class WsUpsLightLineMobile(
    @ModelField @JsonName("msisdn") var msisdn: String? = null,
    @ModelField @JsonName("profilPSW") var profilPsw: String? = null,
    @ModelField @JsonName("pseudo") var pseudo: String? = null,
    @ModelField @JsonName("segment") var segment: String? = null,
    @ModelField @JsonName("statutCSU") var csuStatus: String? = null,
    @ModelField @JsonName("statutJoya") var joyaStatus: String? = null
)
