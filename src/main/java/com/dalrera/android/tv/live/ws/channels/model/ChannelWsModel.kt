package com.dalrera.android.tv.live.ws.channels.model

import com.dalrera.android.tv.live.ws.model.ImageWsModel
import com.google.gson.annotations.SerializedName as JsonName

/**
 * A channel of the service list (daltevel-service-plan service-list). Flags read as false when
 * their key is absent.
 */
data class ChannelWsModel(
    @JsonName("serviceId") val serviceId: String? = null,
    @JsonName("uniqueTvServiceId") val uniqueTvServiceId: String? = null,
    @JsonName("epgId") val epgId: String? = null,
    @JsonName("access") val access: Boolean = false,
    @JsonName("restrictions") val restrictions: ChannelRestrictionsWsModel? = null,
    @JsonName("npvr") val npvr: Boolean = false,
    @JsonName("npvrId") val npvrId: String? = null,
    @JsonName("isAdult") val isAdult: Boolean = false,
    @JsonName("startOver") val startOver: Boolean = false,
    @JsonName("startOverId") val startOverId: String? = null,
    @JsonName("timeShift") val timeShift: Boolean = false,
    @JsonName("timeShiftId") val timeShiftId: String? = null,
    @JsonName("isLimited") val isLimited: Boolean = false,
    @JsonName("streamAvailable") val streamAvailable: Boolean = false,
    @JsonName("streams") val streams: List<ChannelStreamWsModel>? = null,
    @JsonName("name") val name: String? = null,
    @JsonName("description") val description: String? = null,
    @JsonName("zappingId") val zappingId: Int = 0,
    @JsonName("categories") val categories: List<String>? = null,
    @JsonName("images") val images: List<ImageWsModel>? = null,
    @JsonName("replayCatalogId") val replayCatalogId: String? = null,
    @JsonName("isFast") val isFast: Boolean = false,
    @JsonName("region") val region: ChannelRegionWsModel? = null,
    @JsonName("thirdPartyApplication") val thirdPartyApplication: ChannelThirdPartyApplicationWsModel? = null,
    @JsonName("aff") val aff: AntiFastForwardWsModel? = null,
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
    @JsonName("chromecast") val chromecast: Boolean? = null,
    @JsonName("minResolution") val minResolution: Int? = null,
)
