/*
 * Gson model whose "reponse" JSON array becomes a list of media entries, or null when absent.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AscMediaForResetPasswordV2ResponseWsModel(
    @Expose
    @SerializedName("reponse")
    var ascMediaWsModelList: List<AscMediaForResetPasswordV2WsModel>? = null
)
