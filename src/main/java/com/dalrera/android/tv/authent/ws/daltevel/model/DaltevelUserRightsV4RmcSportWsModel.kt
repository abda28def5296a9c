package com.dalrera.android.tv.authent.ws.daltevel.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Web service model relatif à la réponse du web service de récupération des droits [DaltevelUserRightsV4WsModel]
 */
data class DaltevelUserRightsV4RmcSportWsModel(
    @c_2("url") var url: String? = null,
    @c_2("offer") var offer: String? = null,
    @c_2("status") var status: String? = null
)
