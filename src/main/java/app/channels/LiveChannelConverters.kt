/*
 * Converts web-service channel, stream and image models into the local Channel2, StreamInfo and
 * ImageInfo models, and converts those local models into the domain Channel, LiveStream and
 * LiveImage. A channel takes two steps, toServiceChannel and then toChannel, while restart streams
 * go straight from the web-service model to LiveStream. Each web-service converter returns null
 * when its model is not valid, and the list conversions drop those nulls with mapNotNull, so the
 * converted lists hold only the valid entries and a missing list becomes an empty one.
 */
package app.channels

import org.slf4j.LoggerFactory
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.LiveImage
import com.dalrera.android.tv.live.model.LiveStream
import com.dalrera.android.tv.live.model.RestartStreams
import com.dalrera.android.tv.live.ws.channels.model.ChannelStreamWsModel
import com.dalrera.android.tv.live.ws.channels.model.ChannelWsModel
import com.dalrera.android.tv.live.ws.channels.model.RestartStreamsWsModel
import com.dalrera.android.tv.live.ws.model.ImageWsModel
import program.Channel2
import program.ImageInfo
import program.StreamInfo

/**
 * A Helper class to convert live channels data object
 */
object LiveChannelConverters {

    // LOGGER
    private val LOG = LoggerFactory.getLogger("LiveChannelsConverters")

    /**
     * Convert from remote ChannelWsModel to local Channel2 model
     */
    fun toServiceChannel(model: ChannelWsModel) = if (model.isValid) {
        // The non-null assertions on serviceId, uniqueTvServiceId, epgId and name depend on the
        // isValid check above, and any of them still being null throws NullPointerException.
        // Chromecast inverts the restriction flag, so a restriction of true gives false and
        // missing restrictions give false. minResolution 2160 or more sets minResolution4k, so
        // 2160 gives true, 1080 gives false and null gives false.
        Channel2(
            serviceId = model.serviceId!!,
            uniqueTvServiceId = model.uniqueTvServiceId!!,
            epgId = model.epgId!!,
            access = model.access,
            chromecast = model.restrictions?.chromecast?.not() ?: false,
            minResolution4k = model.restrictions?.minResolution?.let { it >= 2160 }
                ?: false,
            npvr = model.npvr,
            npvrId = model.npvrId,
            adult = model.isAdult,
            startOver = model.startOver,
            startOverId = model.startOverId,
            timeShift = model.timeShift,
            timeShiftId = model.timeShiftId,
            limited = model.isLimited,
            streamAvailable = model.streamAvailable,
            streams = model.streams?.mapNotNull { it.toStreamInfo() } ?: listOf(),
            name = model.name!!,
            description = model.description,
            zappingId = model.zappingId,
            categories = model.categories ?: listOf(),
            images = model.images?.mapNotNull { model ->
                model.toImage()
            } ?: listOf(),
            replayCatalogId = model.replayCatalogId,
            fast = model.isFast,
            regionCode = model.region?.code,
            thirdPartyId = model.thirdPartyApplication?.id,
            affNpvr = model.aff?.npvr ?: false,
            affTimeShift = model.aff?.timeShift ?: false,
            affStartOver = model.aff?.startOver ?: false
        )
    } else {
        // Because an invalid channel maps to null, the return type is Channel2? and callers must
        // handle the null.
        null
    }

    /**
     * isValid guards the non-null assertions on type and url.
     */
    fun ImageWsModel.toImage() = if (isValid) {
        ImageInfo(
            type = type!!,
            url = url!!
        )
    } else {
        // The null is filtered out by mapNotNull in toServiceChannel, so an invalid image is
        // dropped from the channel.
        null
    }

    /**
     * Field names change here: uniqueTvServiceId becomes id, limited becomes isSessionControlled,
     * zappingId becomes number, chromecast becomes canCast and minResolution4k becomes isUhd. The
     * Channel2 lists already hold only valid entries, so every stream and image maps one to one
     * with no filtering.
     */
    fun Channel2.toChannel() = Channel(
        epgId = epgId,
        serviceId = serviceId,
        id = uniqueTvServiceId,
        isAccess = isAccess,
        isNpvr = isNpvr,
        isTimeShift = isTimeShift,
        isAdult = isAdult,
        npvrId = npvrId,
        isSessionControlled = isLimited,
        isStreamAvailable = isStreamAvailable,
        timeShiftId = timeShiftId,
        isStartOver = isStartOver,
        thirdPartyApplicationId = thirdPartyId,
        canCast = isChromecast,
        isFast = isFast,
        title = name,
        description = description,
        number = zappingId,
        categories = categories,
        liveStreams = streams.map { it.toLiveStreamFromInfo() },
        images = images.map { it.toLiveImage() },
        regionCode = regionCode,
        isUhd = isMinResolution4k,
        replayCatalogId = replayCatalogId,
        startOverId = startOverId,
        hasAffOnNpvr = isAffNpvr,
        hasAffOnTimeShift = isAffTimeShift,
        hasAffOnStartOver = isAffStartOver
    )

    /**
     * Used by toChannel to turn each stored image into its domain form.
     */
    private fun ImageInfo.toLiveImage() = LiveImage(
        type = type,
        url = url
    )

    /**
     * Convert from remote ChannelStreamWsModel to domain LiveStream model
     */
    fun ChannelStreamWsModel.toLiveStream() = if (isValid) {
        // A missing drm becomes "unknown", while format and url are asserted non-null once isValid
        // has passed.
        LiveStream(
            drm = drm ?: "unknown",
            format = format!!,
            url = url!!,
            bitrate = bitrate,
            definition = definition,
            casId = casId,
            casProvider = casProvider,
            casServiceId = casServiceId
        )
    } else {
        // toRestartStreams drops this null through mapNotNull.
        null
    }

    /**
     * Convert a [StreamInfo] to a [LiveStream]
     */
    private fun StreamInfo.toLiveStreamFromInfo() = LiveStream(
        drm = drm,
        format = format,
        url = url,
        bitrate = bitrate,
        definition = definition,
        casId = casId,
        casProvider = casProvider,
        casServiceId = casServiceId
    )

    /**
     * Convert from remote ChannelStreamWsModel to local StreamInfo model
     */
    fun ChannelStreamWsModel.toStreamInfo() = if (isValid) {
        // This applies the same rules as toLiveStream but stores the result in Channel2.
        // toLiveStreamFromInfo later copies StreamInfo to LiveStream field by field, so the two
        // paths must stay in step.
        StreamInfo(
            drm = drm ?: "unknown",
            format = format!!,
            url = url!!,
            bitrate = bitrate,
            definition = definition,
            casId = casId,
            casProvider = casProvider,
            casServiceId = casServiceId
        )
    } else {
        // mapNotNull in toServiceChannel drops the null, so the channel keeps only its valid
        // streams.
        null
    }

    /**
     * Convert a [RestartStreamsWsModel] to a [RestartStreams] instance
     */
    fun RestartStreamsWsModel.toRestartStreams() = RestartStreams(
        streams = streams?.mapNotNull { it.toLiveStream() } ?: listOf(),
        startTs = startTimestamp,
        endTs = endTimestamp
    )
}
