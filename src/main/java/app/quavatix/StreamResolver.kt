/*
 * Turns channels, records, restart windows and Gen8 playable items into player-ready streams,
 * wrapped in DataResult where a failure reason is reported. Each path maps raw streams through
 * StreamMappers and then uses one of two builders. buildDrmStream picks a single DASH Widevine
 * entry for a plain MediaStream, while buildStream keeps the whole list for a MultiDrmMediaStream
 * with an affiliate flag and an optional VAST URI. Replay items may first fetch an ad URI on the
 * IO dispatcher, and restart playback asks the live channels service for a stream window before
 * computing backframe bounds.
 */
package app.quavatix

import android.net.Uri
import android.text.TextUtils
import ads.AdRequestConfig
import app.browse.MultiDrmPlayback
import app.extension.toChannelUiModel
import app.extension.isClearStreamSupported
import app.extension.toRecordItem
import app.product.PlayableContext
import app.settings3.RemoteConfig
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.Gen8Stream
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordStream
import com.dalrera.android.tv.v2.model.DrmMediaStream
import com.dalrera.android.tv.v2.model.MediaContent
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.MultiDrmMediaStream
import com.welvelia.android.exoplayer.v2.vast.AdRequester
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max
import org.slf4j.LoggerFactory
import mediacontent.MediaContentError
import thematic.LiveChannelsDataService

/**
 * Resolves and creates [MediaStream] objects for live, Gen8, record and restart streams.
 * Handles Gen8 content mapping, ad URI resolution, and record stream creation.
 */
class StreamResolver(
    private val liveChannelsDataService: LiveChannelsDataService,
    private val vastController: AdRequester?,
    private val gen8RuntimeConfig: RemoteConfig
) {
    companion object {
        private val LOG = LoggerFactory.getLogger(StreamResolver::class.java)
    }

    // region ── Private builders ────────────────────────────────────────────────

    private fun buildDrmStream(
        type: MediaStream.StreamType,
        content: MediaContent?,
        entitlementId: String?,
        streams: List<DrmMediaStream>
    ): MediaStream? {
        // The first DASH Widevine entry wins, so the order the mapper returns decides. HLS, SS and
        // PlayReady entries are ignored, and a list with no DASH Widevine entry yields null.
        val selected = streams.firstOrNull {
            it.protocol == MediaStream.StreamProtocol.DASH
                    && it.protection == MediaStream.StreamProtection.WIDEVINE
        } ?: return null
        return MediaStream.builder().apply {
            withType(type)
            withProtocol(selected.protocol)
            withProtection(selected.protection)
            withUri(selected.uri.toString())
            if (content != null) withMediaContent(content)
            if (!TextUtils.isEmpty(entitlementId)) withEntitlementId(entitlementId!!)
        }.build()
    }

    private fun buildStream(
        type: MediaStream.StreamType,
        content: MediaContent?,
        affOn: Boolean,
        entitlementId: String?,
        vastUri: Uri?,
        streams: List<DrmMediaStream>
    ): MultiDrmMediaStream? {
        // Unlike buildDrmStream, no protocol or protection filter applies here. The result is null
        // only for an empty list, which happens when the mapper dropped every input.
        if (streams.isEmpty()) return null
        return MultiDrmMediaStream.builder().apply {
            withType(type)
            withDrmStreams(streams.toList())
            withAffiliateFlag(affOn)
            if (content != null) withMediaContent(content)
            if (!TextUtils.isEmpty(entitlementId)) withEntitlementId(entitlementId!!)
            if (vastUri != null) withVastUri(vastUri)
        }.build()
    }

    // endregion

    // region ── Live streams ─────────────────────────────────────────────────────

    fun createLiveStream(channel: Channel): MediaStream? =
        buildDrmStream(
            type = MediaStream.StreamType.LIVE,
            content = channel.toChannelUiModel(),
            entitlementId = null,
            streams = StreamMappers.toLiveStreams(channel.liveStreams, gen8RuntimeConfig.isForceHdStreams())
        )

    /**
     * Unlike createLiveStream, an empty result becomes a DataResult failure with a "No streams"
     * reason. restartStreams fills the playback's other slots with backframe bounds, channel,
     * program and a not-airing flag; here they get 0, 0, null, null and false.
     */
    fun createLiveStreamWithAds(channel: Channel): DataResult<MultiDrmPlayback> {
        val multiStream = buildStream(
            type = MediaStream.StreamType.LIVE,
            content = channel.toChannelUiModel(),
            affOn = channel.hasAffOnTimeShift,
            entitlementId = null,
            vastUri = null,
            streams = StreamMappers.toLiveStreams(channel.liveStreams, gen8RuntimeConfig.isForceHdStreams())
        )
        return if (multiStream == null) {
            DataResult.Failure(DataError.AppError(MediaContentError("No streams")))
        } else {
            DataResult.Success(MultiDrmPlayback(multiStream, 0, 0, null, null, false))
        }
    }

    // endregion

    // region ── Gen8 VOD streams ─────────────────────────────────────────────────

    suspend fun resolveStreamWithAds(
        content: Gen8MediaContent?,
        playableItem: PlayableItem,
        entitlementId: String?,
        assetId: String?,
        adCount: Int?
    ): DataResult<MultiDrmMediaStream> {
        // REPLAY and the three catalogue contexts are the only ones handled. Any other context
        // returns "Context not handled" before any ad request is made.
        val type = when (playableItem.playableContext) {
            PlayableContext.REPLAY -> MediaStream.StreamType.REPLAY
            PlayableContext.VOD, PlayableContext.SVOD, PlayableContext.PACK -> MediaStream.StreamType.VOD
            else -> null
        } ?: return DataResult.Failure(DataError.AppError("Context not handled"))

        var vastUri: Uri? = null
        // Ads are requested only for replay, so VOD, SVOD and PACK items always get a null
        // vastUri.
        if (type == MediaStream.StreamType.REPLAY) {
            withContext(Dispatchers.IO) {
                // Without an ad requester the block exits early, and playback continues with no
                // VAST URI instead of failing.
                val controller = vastController ?: return@withContext null
                // The ad request runs on Dispatchers.IO. Missing store, product or offer ids are
                // passed through as null, and a null adCount becomes 0.
                val uri = controller.requestAds(
                    playableItem.store?.id,
                    playableItem.option?.productId,
                    assetId,
                    playableItem.offerId,
                    adCount ?: 0,
                    AdRequestConfig.STANDARD,
                    0
                )
                // The lambda captures the enclosing local, so this assignment sets it. A null
                // response leaves it null.
                if (uri != null) vastUri = Uri.parse(uri)
            }
        }

        // A missing option and an option with no playable offer end in the same "No offer"
        // failure.
        val option = playableItem.option?.findPlayableOffer()
            ?: return DataResult.Failure(DataError.AppError("No offer"))
        val streams = option.let { StreamMappers.toDrmStreams(it) }
        // affOn is always false for Gen8 items. buildStream fails only if every offer stream was
        // dropped for an empty URL or a fairplay DRM.
        val mediaStream = buildStream(
            type, content, false, entitlementId, vastUri, streams
        )
        return if (mediaStream == null) {
            DataResult.Failure(DataError.AppError("No streams"))
        } else {
            DataResult.Success(mediaStream)
        }
    }

    fun resolveStream(
        content: Gen8MediaContent?,
        playableItem: PlayableItem,
        entitlementId: String
    ): DataResult<MediaStream> {
        val type = when (playableItem.playableContext) {
            PlayableContext.REPLAY -> MediaStream.StreamType.REPLAY
            PlayableContext.VOD, PlayableContext.SVOD, PlayableContext.PACK -> MediaStream.StreamType.VOD
            else -> null
        } ?: return DataResult.Failure(DataError.AppError("Context not handled"))

        val option = playableItem.option?.findPlayableOffer()
            ?: return DataResult.Failure(DataError.AppError("No offer"))
        val streams = option.let { StreamMappers.toDrmStreams(it) }
        // Unlike resolveStreamWithAds, this path needs a DASH Widevine entry among the offer
        // streams, so an offer with only PlayReady streams fails with "No streams".
        val builtStream = buildDrmStream(type, content, entitlementId, streams)
        return if (builtStream == null) {
            DataResult.Failure(DataError.AppError("No streams"))
        } else {
            DataResult.Success(builtStream)
        }
    }

    fun createStreamFromGen8(
        content: Gen8MediaContent?,
        gen8Streams: List<Gen8Stream>
    ): DataResult<MediaStream> {
        // The first stream that isClearStreamSupported accepts is used as it is, without the
        // mappers' empty-URL filter or force-HD rewrite.
        val stream: Gen8Stream? = gen8Streams.firstOrNull { unsecuredStream ->
            unsecuredStream.isClearStreamSupported()
        }
        return if (stream != null) {
            val mediaStream = MediaStream.builder().apply {
                withUri(stream.url)
                withType(MediaStream.StreamType.OTHER)
                withProtocol(StreamMappers.toStreamType(stream.format))
                withProtection(StreamMappers.toDrmType(stream.drm))
                if (content != null) withMediaContent(content)
            }.build()
            DataResult.Success(mediaStream)
        } else if (gen8Streams.isEmpty()) {
            DataResult.Failure(DataError.AppError("No streams"))
        } else {
            DataResult.Failure(DataError.AppError("No supported stream"))
        }
    }

    // endregion

    // region ── Record streams ───────────────────────────────────────────────────

    fun createRecordStream(record: Record, channel: Channel?, recordStreams: List<RecordStream>): MediaStream? =
        buildDrmStream(
            type = MediaStream.StreamType.NPVR,
            content = record.toRecordItem(channel),
            entitlementId = null,
            streams = StreamMappers.toRecordStreams(recordStreams, gen8RuntimeConfig.isForceHdStreams())
        )

    /**
     * Mirrors createRecordStream but keeps all mapped streams. A null channel turns the NPVR
     * affiliate flag off, and an empty mapped list returns null rather than a DataResult.
     */
    fun createRecordStreamWithAds(
        record: Record,
        channel: Channel?,
        recordStreams: List<RecordStream>
    ): MultiDrmMediaStream? =
        buildStream(
            type = MediaStream.StreamType.NPVR,
            content = record.toRecordItem(channel),
            affOn = channel?.hasAffOnNpvr ?: false,
            entitlementId = null,
            vastUri = null,
            streams = StreamMappers.toRecordStreams(recordStreams, gen8RuntimeConfig.isForceHdStreams())
        )

    // endregion

    // region ── Restart streams ──────────────────────────────────────────────────

    suspend fun restartStreams(channel: Channel, program: Program): DataResult<MultiDrmPlayback> {
        // Restart needs the channel's start-over id, so channels without one fail before any
        // service call.
        val startOverId = channel.startOverId
            ?: return DataResult.Failure(DataError.AppError(MediaContentError("No startOverId")))

        // An airing program has no end bound yet, so null is sent. A finished program sends its
        // endDateMs.
        val flbEndTimestamp = if (program.isAiring) null else program.endDateMs

        val restartResult = liveChannelsDataService.getRestartStreams(
            startOverId,
            program.startDateMs,
            flbEndTimestamp
        )
        return when (restartResult) {
            is DataResult.Success -> {
                val liveRestartStream = restartResult.result
                val isOnGoing = program.isAiring
                // A finished program gets a fixed virtual entitlement id, while an airing one gets
                // none.
                val multiStream = buildStream(
                    type = MediaStream.StreamType.LIVE_RESTART,
                    content = channel.toChannelUiModel(),
                    affOn = channel.hasAffOnStartOver,
                    entitlementId = if (isOnGoing) null else "VIRTUAL_ENTITLEMENT_RESTART_NOT_LIVE",
                    vastUri = null,
                    streams = StreamMappers.toLiveStreams(
                        liveRestartStream.streams,
                        gen8RuntimeConfig.isForceHdStreams()
                    )
                )
                if (multiStream == null) {
                    DataResult.Failure(DataError.AppError(MediaContentError("No streams")))
                } else {
                    // This is how far the returned window starts before the program, floored at
                    // zero. Program start 1000000 and window start 880000 give 120000, and a
                    // window that starts later than the program gives 0.
                    val minStartBackframe = max(program.startDateMs - liveRestartStream.startTs, 0L)
                    // For a finished program, this is how far the window runs past its end, also
                    // floored at zero. An airing program has no such margin, so it gets 0.
                    val maxStartBackframe = if (!isOnGoing) {
                        max(liveRestartStream.endTs - program.endDateMs, 0L)
                    } else 0L
                    DataResult.Success(
                        MultiDrmPlayback(
                            multiStream, minStartBackframe, maxStartBackframe,
                            channel, program, !isOnGoing
                        )
                    )
                }
            }
            is DataResult.Failure -> {
                // The service failure is wrapped by its string form, so the original error type is
                // not kept.
                DataResult.Failure(DataError.AppError(MediaContentError(restartResult.toString())))
            }
        }
    }

    // endregion
}
