package com.dalrera.android.tv.authent.ws.daltevel.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Web service model relatif à la réponse du web service de récupération des droits
 */
data class DaltevelUserRightsV4WsModel(
    @c_2("rmcsport") var rmcsport: DaltevelUserRightsV4RmcSportWsModel? = null,
    @c_2("startover") var startover: Boolean? = null,
    @c_2("npvr") var npvr: Boolean? = null,
    @c_2("status") var status: String? = null,
    @c_2("geolocation") var geolocation: String? = null
)
