package com.dalrera.android.tv.authent.ws.daltevel.model

import com.google.gson.annotations.SerializedName

/**
 * Web service model relatif à la réponse du web service de récupération des droits
 */
data class DaltevelUserRightsV4WsModel(
    @SerializedName("rmcsport") var rmcsport: DaltevelUserRightsV4RmcSportWsModel? = null,
    @SerializedName("startover") var startover: Boolean? = null,
    @SerializedName("npvr") var npvr: Boolean? = null,
    @SerializedName("status") var status: String? = null,
    @SerializedName("geolocation") var geolocation: String? = null
)
