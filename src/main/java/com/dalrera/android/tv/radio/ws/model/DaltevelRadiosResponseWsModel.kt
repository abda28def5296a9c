/*
 * Top-level Gson body of the radios request, wrapping a nullable list of radio entries.
 */
package com.dalrera.android.tv.radio.ws.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class DaltevelRadiosResponseWsModel(
    @SerializedName("radios") var radios: List<DaltevelRadioWsModel>? = null
)
