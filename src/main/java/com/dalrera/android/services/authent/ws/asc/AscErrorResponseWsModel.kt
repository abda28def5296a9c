package com.dalrera.android.services.authent.ws.asc

import je.Expose
import je.SerializedName

/**
 * Wraps the JSON "erreur" object. It stays null when the key is absent.
 */
data class AscErrorResponseWsModel(
    @Expose
    @SerializedName("erreur")
    var ascErrorWsModel: AscErrorWsModel? = null
)
