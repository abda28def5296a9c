/*
 * Root of the tutorial JSON, holding a separate image set for mobile and for tablet; either one is
 * null when its key is missing.
 */
package com.dalrera.android.services.core.sfr.ws.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TutorialSettingsDataWsModel {

    @Expose
    @SerializedName("mobile")
    val mobile: TutorialSetDataWsModel? = null

    @Expose
    @SerializedName("tablet")
    val tablet: TutorialSetDataWsModel? = null

    override fun toString(): String {
        return ""
    }
}
