package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.Expose as ModelField
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Response of the UPS light web service
 */
data class WsUpsLightResponse(@ModelField @JsonName("ficheAccountManagerAndroid") var ficheAccountManagerAndroid: WsUpsLightContent? = null)
