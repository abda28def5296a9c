package com.dalrera.android.tv.authent.ws.daltevel.model

import com.google.gson.annotations.SerializedName

/**
 * Web service model relatif à la réponse du web service de récupération des droits [DaltevelUserRightsV4WsModel]
 */
data class DaltevelUserRightsV4RmcSportWsModel(
    @SerializedName("url") var url: String? = null,
    @SerializedName("offer") var offer: String? = null,
    @SerializedName("status") var status: String? = null
)
