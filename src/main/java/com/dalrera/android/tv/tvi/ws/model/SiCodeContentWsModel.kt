/*
 * Holds one content entry that Gson fills from the JSON keys named in each SerializedName
 * annotation.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must handle null, and toActivate being null is distinct from
 * false.
 */
data class SiCodeContentWsModel(
    @SerializedName("siCode")val siCode: String?,
    @SerializedName("title")val title: String?,
    @SerializedName("description")val description: String?,
    @SerializedName("logoUrl")val logoUrl: String?,
    @SerializedName("image169url")val image169url: String?,
    @SerializedName("toActivate")val toActivate: Boolean?,
    @SerializedName("activationUrl")val activationUrl: String?,
    @SerializedName("activationQRCode")val activationQRCode: String?
)
