/*
 * Gson model of one radio entry. Its logo and stream are nested nullable objects, while id, name,
 * description and position are declared non-null.
 */
package com.dalrera.android.tv.radio.ws.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class DaltevelRadioWsModel(
    @SerializedName("id") var id: String,
    @SerializedName("name") var name: String,
    @SerializedName("description") var description: String,
    @SerializedName("logo") var logo: DaltevelRadioLogoWsModel? = null,
    @SerializedName("stream") var stream: DaltevelRadioStreamWsModel? = null,
    @SerializedName("position") var position: Int
)
