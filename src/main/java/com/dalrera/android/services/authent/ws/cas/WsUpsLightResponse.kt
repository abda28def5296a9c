package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Response of the UPS light web service
 */
data class WsUpsLightResponse(@Expose @SerializedName("ficheAccountManagerAndroid") var ficheAccountManagerAndroid: WsUpsLightContent? = null)
