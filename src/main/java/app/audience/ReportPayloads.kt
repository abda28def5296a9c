/*
 * Builds the query parameter maps of the two audience reports. Both builders start from base,
 * which adds the config's app and device fields plus whatever account, session key and host the
 * callback gives. They then append each report field that is not null, as text.
 */
package app.audience

import app.streaming.AdType
import app.streaming.DrmType
import app.streaming.StreamRepository
import app.streaming.StreamType
import app.streaming.StreamingProtocol

/**
 * Query parameters of the audience reports sent to the broker: the app and device of the config,
 * the account and session of the callback, then each value of the report that is set. Null values
 * are left out.
 */
internal object ReportPayloads {

    private fun base(config: BrokerDataServiceConfig, callback: NetworkCallbacks): MutableMap<String, String> {
        // A LinkedHashMap keeps the parameters in the order they are put, with the base fields
        // first.
        val params = LinkedHashMap<String, String>()
        params["app"] = config.appName
        params["deviceId"] = config.deviceId
        params["deviceModel"] = config.deviceModel
        params["deviceOs"] = config.deviceOs
        // Sent as the text true or false.
        params["tv"] = config.isTargetingAndroidTv.toString()
        callback.getAccountId()?.let { params["accountId"] = it }
        callback.getSessionKey()?.let { params["sessionKey"] = it }
        callback.getHostName()?.let { params["host"] = it }
        return params
    }

    /**
     * Non-null values become text through toString, so a bitrate of 3000 becomes "3000", while a
     * null value adds no key at all.
     */
    private fun MutableMap<String, String>.putIfSet(key: String, value: Any?) {
        if (value != null) this[key] = value.toString()
    }

    fun buildSessionParams(
        config: BrokerDataServiceConfig,
        streamRepository: StreamRepository,
        callback: NetworkCallbacks,
        sessionId: String?,
        channelId: String?,
        assetId: String?,
        viewerId: String?,
        startTime: Long?,
        endTime: Long?,
        adType: AdType?,
        streamingProtocol: StreamingProtocol?,
        drmType: DrmType?,
        streamType: StreamType?,
        bitrate: Int?,
        sourceUrl: String?,
        clientIp: String?,
        playerVersion: String?,
        errorCode: Int?
    ): Map<String, String> = base(config, callback).apply {
        putIfSet("sessionId", sessionId)
        putIfSet("channelId", channelId)
        putIfSet("assetId", assetId)
        putIfSet("viewerId", viewerId)
        putIfSet("startTime", startTime)
        putIfSet("endTime", endTime)
        // Ad and stream types send their value field, while protocol and DRM send the enum
        // constant's name.
        putIfSet("adType", adType?.value)
        putIfSet("protocol", streamingProtocol?.name)
        putIfSet("drm", drmType?.name)
        putIfSet("streamType", streamType?.value)
        putIfSet("bitrate", bitrate)
        putIfSet("sourceUrl", sourceUrl)
        putIfSet("clientIp", clientIp)
        putIfSet("playerVersion", playerVersion)
        putIfSet("errorCode", errorCode)
        // The session report always takes its timestamp from the callback and leaves ts out when
        // that is null.
        putIfSet("ts", callback.getTimestamp())
    }

    /**
     * Unlike the session report, this one carries a position and no viewer, start, end or stream
     * type.
     */
    fun buildAudienceParams(
        config: BrokerDataServiceConfig,
        streamRepository: StreamRepository,
        callback: NetworkCallbacks,
        sessionId: String?,
        channelId: String?,
        position: Int?,
        assetId: String?,
        adType: AdType?,
        streamingProtocol: StreamingProtocol?,
        drmType: DrmType?,
        bitrate: Int?,
        sourceUrl: String?,
        clientIp: String?,
        playerVersion: String?,
        errorCode: Int?,
        timestamp: Long?
    ): Map<String, String> = base(config, callback).apply {
        putIfSet("sessionId", sessionId)
        putIfSet("channelId", channelId)
        putIfSet("position", position)
        putIfSet("assetId", assetId)
        putIfSet("adType", adType?.value)
        putIfSet("protocol", streamingProtocol?.name)
        putIfSet("drm", drmType?.name)
        putIfSet("bitrate", bitrate)
        putIfSet("sourceUrl", sourceUrl)
        putIfSet("clientIp", clientIp)
        putIfSet("playerVersion", playerVersion)
        putIfSet("errorCode", errorCode)
        // An explicit timestamp wins. Only when it is null does the callback's timestamp fill ts,
        // and when both are null no ts is sent.
        putIfSet("ts", timestamp ?: callback.getTimestamp())
    }
}
