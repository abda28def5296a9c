/*
 * Holds the fields of one cast request as a mutable object for Gson, which writes each property
 * under the JSON key in its @SerializedName, so a Kotlin name can differ from its wire name.
 * Callers fill the properties one by one, and setServiceType turns a playback StreamType into the
 * serviceType string.
 */
package com.welvelia.android.gen8.core.app.cast

import androidx.compose.runtime.internal.StabilityInferred
import com.dalrera.android.tv.v2.model.MediaStream.StreamType
import com.google.gson.annotations.SerializedName

@StabilityInferred(parameters = 0)
class CastRequestData {
    @SerializedName("channelServiceId")
    var channelServiceId: String? = null

    @SerializedName("channelName")
    var channelName: String? = null

    @SerializedName("channelEpgId")
    var channelEpgId: String? = null

    /**
     * Written under the JSON key "id", not "contentId", and defaults to an empty string rather
     * than null.
     */
    @SerializedName("id")
    var contentId: String = ""

    @SerializedName("groupId")
    var groupId: String? = null

    @SerializedName("storeId")
    var storeId: String? = null

    @SerializedName("offerId")
    var offerId: String? = null

    @SerializedName("isLimited")
    var isLimited: Boolean = false

    @SerializedName("serviceType")
    var serviceType: String? = null

    /**
     * Defaults to -1 rather than null, so the field always holds a number even when no duration
     * was set.
     */
    @SerializedName("duration")
    var duration: Long = -1

    @SerializedName("ascId")
    var ascId: String? = null

    @SerializedName("startDate")
    var startDate: Long? = null

    @SerializedName("endDate")
    var endDate: Long? = null

    @SerializedName("profileId")
    var profileId: String? = null

    /**
     * Declared val with a fixed initializer, so callers cannot change the version string.
     */
    @SerializedName("apiVersion")
    val apiVersion: String = "2.3"

    @SerializedName("applicationIdentities")
    var applicationIdentities: List<Any>? = null

    /**
     * The three cast device fields default to empty strings, not null.
     */
    @SerializedName("castDeviceId")
    var castDeviceId: String = ""

    @SerializedName("castDeviceName")
    var castDeviceName: String = ""

    @SerializedName("castFriendlyName")
    var castFriendlyName: String = ""

    @SerializedName("originOsName")
    var originOsName: String? = null

    @SerializedName("originOsVersionName")
    var originOsVersionName: String? = null

    @SerializedName("originAppName")
    var originAppName: String? = null

    @SerializedName("originAppVersionName")
    var originAppVersionName: String? = null

    /**
     * A null streamType returns at once and leaves any earlier serviceType unchanged. LIVE and
     * LIVE_RESTART both give "live", REPLAY gives "catchup", and any StreamType not listed gives
     * "other". For example, REPLAY sets serviceType to "catchup".
     */
    fun setServiceType(streamType: StreamType?) {
        streamType?.let {
            serviceType = when (it) {
                StreamType.LIVE -> "live"
                StreamType.LIVE_RESTART -> "live"
                StreamType.REPLAY -> "catchup"
                StreamType.VOD -> "vod"
                StreamType.NPVR -> "npvr"
                StreamType.RADIO -> "radio"
                else -> "other"
            }
        }
    }

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(CastRequestData::class.java)
    }
}
