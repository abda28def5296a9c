/*
 * Gson model of a radio's logo object, holding only its nullable url.
 */
package com.dalrera.android.tv.radio.ws.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class DaltevelRadioLogoWsModel(
    @SerializedName("url") var url: String? = null
)
