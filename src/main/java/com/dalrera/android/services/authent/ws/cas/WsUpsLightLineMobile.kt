package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Represent mobile line information
 */
data class WsUpsLightLineMobile(
    @Expose @SerializedName("msisdn") var msisdn: String? = null,
    @Expose @SerializedName("profilPSW") var profilPsw: String? = null,
    @Expose @SerializedName("pseudo") var pseudo: String? = null,
    @Expose @SerializedName("segment") var segment: String? = null,
    @Expose @SerializedName("statutCSU") var csuStatus: String? = null,
    @Expose @SerializedName("statutJoya") var joyaStatus: String? = null
)
