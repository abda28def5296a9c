package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable, including toActivate, so callers must handle each one being null.
 */
data class SiCodeContentWsModel(
    @c_2("siCode")val siCode: String?,
    @c_2("title")val title: String?,
    @c_2("description")val description: String?,
    @c_2("logoUrl")val logoUrl: String?,
    @c_2("image169url")val image169url: String?,
    @c_2("toActivate")val toActivate: Boolean?,
    @c_2("activationUrl")val activationUrl: String?,
    @c_2("activationQRCode")val activationQRCode: String?
)
