package com.dalrera.android.tv.radio.ws.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

/**
 * id, name, description and position have no defaults. logo and stream may be absent.
 */
@Keep
internal data class DaltevelRadioWsModel(
    @JsonName("id") var id: String,
    @JsonName("name") var name: String,
    @JsonName("description") var description: String,
    @JsonName("logo") var logo: DaltevelRadioLogoWsModel? = null,
    @JsonName("stream") var stream: DaltevelRadioStreamWsModel? = null,
    @JsonName("position") var position: Int
)
