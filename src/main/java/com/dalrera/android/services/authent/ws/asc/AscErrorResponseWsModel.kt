/*
 * Gson wrapper whose "erreur" JSON field maps to the nested error model.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AscErrorResponseWsModel(
    @Expose
    @SerializedName("erreur")
    var ascErrorWsModel: AscErrorWsModel? = null
)
