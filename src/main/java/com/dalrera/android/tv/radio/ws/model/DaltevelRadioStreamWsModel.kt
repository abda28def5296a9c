/*
 * Gson model of a radio's stream object, holding only its nullable url.
 */
package com.dalrera.android.tv.radio.ws.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class DaltevelRadioStreamWsModel(
    @SerializedName("url") var url: String? = null
)
