package com.welvelia.android.gen8.core.app.cast

import androidx.compose.runtime.internal.StabilityInferred
import com.dalrera.android.tv.v2.model.MediaStream.StreamType
import com.google.gson.annotations.SerializedName as c_2

@StabilityInferred(parameters = 0)
class CastRequestData {
    @c_2("channelServiceId")
    var channelServiceId: String? = null

    @c_2("channelName")
    var channelName: String? = null

    @c_2("channelEpgId")
    var channelEpgId: String? = null

    @c_2("id")
    var contentId: String = ""

    @c_2("groupId")
    var groupId: String? = null

    @c_2("storeId")
    var storeId: String? = null

    @c_2("offerId")
    var offerId: String? = null

    @c_2("isLimited")
    var isLimited: Boolean = false

    @c_2("serviceType")
    var serviceType: String? = null

    /**
     * Defaults to -1 rather than null, so an unset duration shows only as a negative value.
     */
    @c_2("duration")
    var duration: Long = -1

    @c_2("ascId")
    var ascId: String? = null

    @c_2("startDate")
    var startDate: Long? = null

    @c_2("endDate")
    var endDate: Long? = null

    @c_2("profileId")
    var profileId: String? = null

    /**
     * Declared val, so every instance sends "2.3" and callers cannot change it.
     */
    @c_2("apiVersion")
    val apiVersion: String = "2.3"

    @c_2("applicationIdentities")
    var applicationIdentities: List<Any>? = null

    @c_2("castDeviceId")
    var castDeviceId: String = ""

    @c_2("castDeviceName")
    var castDeviceName: String = ""

    @c_2("castFriendlyName")
    var castFriendlyName: String = ""

    @c_2("originOsName")
    var originOsName: String? = null

    @c_2("originOsVersionName")
    var originOsVersionName: String? = null

    @c_2("originAppName")
    var originAppName: String? = null

    @c_2("originAppVersionName")
    var originAppVersionName: String? = null

    /**
     * A null streamType leaves serviceType unchanged. LIVE and LIVE_RESTART both send "live", and
     * any type not listed here sends "other".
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
