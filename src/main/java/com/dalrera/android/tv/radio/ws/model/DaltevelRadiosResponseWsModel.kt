package com.dalrera.android.tv.radio.ws.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Defaults to null, so a missing list differs from an empty one.
 */
@Keep
internal data class DaltevelRadiosResponseWsModel(
    @JsonName("radios") var radios: List<DaltevelRadioWsModel>? = null
)
