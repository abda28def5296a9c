package com.dalrera.android.tv.live.ws.channels.model

import com.dalrera.android.tv.live.ws.model.ImageWsModel
import com.google.gson.annotations.SerializedName

/**
 * A channel of the service list (daltevel-service-plan service-list). Flags read as false when
 * their key is absent.
 */
data class ChannelWsModel(
    @SerializedName("serviceId") val serviceId: String? = null,
    @SerializedName("uniqueTvServiceId") val uniqueTvServiceId: String? = null,
    @SerializedName("epgId") val epgId: String? = null,
    @SerializedName("access") val access: Boolean = false,
    @SerializedName("restrictions") val restrictions: ChannelRestrictionsWsModel? = null,
    @SerializedName("npvr") val npvr: Boolean = false,
    @SerializedName("npvrId") val npvrId: String? = null,
    @SerializedName("isAdult") val isAdult: Boolean = false,
    @SerializedName("startOver") val startOver: Boolean = false,
    @SerializedName("startOverId") val startOverId: String? = null,
    @SerializedName("timeShift") val timeShift: Boolean = false,
    @SerializedName("timeShiftId") val timeShiftId: String? = null,
    @SerializedName("isLimited") val isLimited: Boolean = false,
    @SerializedName("streamAvailable") val streamAvailable: Boolean = false,
    @SerializedName("streams") val streams: List<ChannelStreamWsModel>? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("zappingId") val zappingId: Int = 0,
    @SerializedName("categories") val categories: List<String>? = null,
    @SerializedName("images") val images: List<ImageWsModel>? = null,
    @SerializedName("replayCatalogId") val replayCatalogId: String? = null,
    @SerializedName("isFast") val isFast: Boolean = false,
    @SerializedName("region") val region: ChannelRegionWsModel? = null,
    @SerializedName("thirdPartyApplication") val thirdPartyApplication: ChannelThirdPartyApplicationWsModel? = null,
    @SerializedName("aff") val aff: AntiFastForwardWsModel? = null,
) {
    /**
     * The identifiers and the name are required; a channel without them is left out of the list.
     */
    val isValid: Boolean
        get() = serviceId != null && uniqueTvServiceId != null && epgId != null && name != null
}

/**
 * Restrictions of a channel: chromecast true means casting is forbidden; minResolution is the
 * lowest vertical resolution of its streams (2160 for UHD).
 */
data class ChannelRestrictionsWsModel(
    @SerializedName("chromecast") val chromecast: Boolean? = null,
    @SerializedName("minResolution") val minResolution: Int? = null,
)
