package com.dalrera.android.services.authent.ws.cas

import json.ModelField
import json.JsonName

/**
 * Response of the UPS light web service
 */
data class WsUpsLightResponse(@ModelField @JsonName("ficheAccountManagerAndroid") var ficheAccountManagerAndroid: WsUpsLightContent? = null)
