package com.dalrera.android.tv.radio.ws.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

/**
 * url may be null, while Radio.logoUrl cannot be.
 */
@Keep
internal data class DaltevelRadioLogoWsModel(
    @JsonName("url") var url: String? = null
)
