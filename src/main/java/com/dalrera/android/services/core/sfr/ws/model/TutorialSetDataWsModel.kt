/*
 * Lists, for one device class, the picture sizes offered plus the default and dark tutorial image
 * lists; each list is empty when its key is absent.
 */
package com.dalrera.android.services.core.sfr.ws.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TutorialSetDataWsModel {

    @Expose
    @SerializedName("size")
    val size: List<String> = emptyList()

    @Expose
    @SerializedName("imageList")
    val imageList: List<TutorialDataWsModel> = emptyList()

    @Expose
    @SerializedName("imageListDark")
    val imageListDark: List<TutorialDataWsModel> = emptyList()

    override fun toString(): String {
        return ""
    }
}
