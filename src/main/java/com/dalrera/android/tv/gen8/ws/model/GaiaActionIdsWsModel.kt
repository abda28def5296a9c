package com.dalrera.android.tv.gen8.ws.model

import com.google.gson.annotations.SerializedName

/**
 * Identifiers carried by an action of the catalogue; which ones are set depends on the action type.
 */
data class GaiaActionIdsWsModel(
    @SerializedName("contentId") var contentId: String? = null,
    @SerializedName("tileId") var tileId: String? = null,
    @SerializedName("preferredImageRatio") var preferredImageRatio: String? = null,
    @SerializedName("channelId") var channelId: String? = null,
    @SerializedName("menuId") var menuId: String? = null,
    @SerializedName("spotId") var spotId: String? = null,
    @SerializedName("storeId") var storeId: String? = null,
    @SerializedName("categoryId") var categoryId: String? = null,
    @SerializedName("isLeaf") var isLeaf: String? = null,
    @SerializedName("recordingId") var recordingId: String? = null,
    @SerializedName("optionId") var optionId: String? = null,
    @SerializedName("serviceId") var serviceId: String? = null,
    @SerializedName("appId") var appId: String? = null,
    @SerializedName("url") var url: String? = null
)
