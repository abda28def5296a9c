package app.scte35

import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.manifest.DashManifest
import app.config2.ReportListener
import app.playback.config.AntiFastForwardConfiguration
import app.player.PlayerListenerDispatcher
import app.player4.AdBreak
import app.player4.AdBreakType
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.v2.model.MediaStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.max
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import java.io.UnsupportedEncodingException
import java.util.LinkedList
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.xmlpull.v1.XmlPullParserException
import scte35.AdBreakPeriod
import scte35.EventMessage2
import scte35.Scte35Cue

/**
 * Manages the anti-fast-forward functionality for SCTE-35 ad insertion points.
 *
 * This class detects SCTE-35 cue points in DASH manifests and prevents users from
 * skipping ahead of ad breaks during playback. It handles seeking
 * within ad boundaries and triggers the appropriate UI callbacks.
 *
 * @property dispatcher Listener dispatcher for ad break events.
 * @property eventReporter Optional reporter for analytics events.
 */
class AntiFastForwardManager(
    private val dispatcher: PlayerListenerDispatcher,
    private val eventReporter: ReportListener?
) {
    private var player: ExoPlayer? = null
    private var mediaStream: MediaStream? = null

    // State tracking for anti-fast-forward logic
    private var adBreakActive: Boolean? = null
    private var inAdBreak: Boolean = false
    private var breakOffsetMs: Long = 0L
    private var playheadOffsetMs: Long = 0L
    private var pendingSeekMs: Long = -1L
    private var rangeStartIndex: Int = -1
    private var rangeEndIndex: Int = -1
    private var lastPeriodIndex: Int = -1
    private var dynamicManifest: Boolean = false
    private var lastPositionMs: Long = 0L
    private var lastSeekMs: Long = C.TIME_UNSET
    private var manifestParsed: Boolean = false
    private var breakListReady: Boolean = false
    private var adBreaks: List<AdBreak> = ArrayList()
    private var periods: LinkedHashMap<Int, AdBreakPeriod> = LinkedHashMap()

    // Configuration flags (cached from AntiFastForwardConfiguration)
    private var enabledByConfig: Boolean =
        AntiFastForwardConfiguration.DEFAULT.isAntiFastForwardEnabled
    private var restrictSeeks: Boolean =
        AntiFastForwardConfiguration.DEFAULT.isAntiFastForwardEnabledOnInitialSeek
    private var resumeAfterBreak: Boolean =
        AntiFastForwardConfiguration.DEFAULT.disableAntiFastForwardOnAlreadyPlayedAdBreaks
    private var deferredSeek: Boolean =
        AntiFastForwardConfiguration.DEFAULT.movePlayheadBackToTheStartOfLastAdBreak
    private var preservePlayheadOffset: Boolean =
        AntiFastForwardConfiguration.DEFAULT.resumePlaybackAtTheDesiredPositionAfterPlayedAdBreak
    private var includeSegmentSignals: Boolean =
        AntiFastForwardConfiguration.DEFAULT.isAntiFastForwardEnabledInDebugMode
    private var disableAtEdges: Boolean =
        AntiFastForwardConfiguration.DEFAULT.disableAntiFastForwardOnAdBreaksAtEdgesOfManifest
    private var rewindToPreviousBreak: Boolean =
        AntiFastForwardConfiguration.DEFAULT.disableAntiFastForwardOnAdBreaksBeforePlayerFirstPosition
    private var useEmsgScheme: Boolean =
        AntiFastForwardConfiguration.DEFAULT.preferBinaryOverXML
    private var mergeAdjacentBreaks: Boolean =
        AntiFastForwardConfiguration.DEFAULT.removeSingleAdBreakPeriods
    private var requireActiveBreaks: Boolean =
        AntiFastForwardConfiguration.DEFAULT.removePlayedAdBreaksFromTheList
    private var strictPeriodCheck: Boolean =
        AntiFastForwardConfiguration.DEFAULT.disableAntiFastForwardWhenLastAdBreaksAreAlreadyPlayed
    private var filterByPosition: Boolean =
        AntiFastForwardConfiguration.DEFAULT.showOnlyFutureAdBreaks

    // Lazy-initialized player listener
    private val playerListener: Player.Listener by lazy { createPlayerListener() }

    // Handler for the deferred seek to the start of the last ad break
    private val handler = Handler(Looper.getMainLooper())
    private val seekRunnable = Runnable { seekToBreakStart() }

    companion object {
        private const val KEY_FAST_FORWARD = "aff_"

        @JvmStatic
        private val logger: Logger = LoggerFactory.getLogger(AntiFastForwardManager::class.java)

        /**
         * Maps stream type to analytics symbol key.
         */
        fun streamTypeToKey(mediaStream: MediaStream?): String {
            mediaStream?.let { stream ->
                return when (stream.type) {
                    MediaStream.StreamType.LIVE -> "${KEY_FAST_FORWARD}live"
                    MediaStream.StreamType.LIVE_RESTART -> "${KEY_FAST_FORWARD}restart"
                    MediaStream.StreamType.REPLAY -> "${KEY_FAST_FORWARD}catchup"
                    MediaStream.StreamType.NPVR -> "${KEY_FAST_FORWARD}npvr"
                    else -> {
                        "${KEY_FAST_FORWARD}other"
                    }
                }
            }

            return "${KEY_FAST_FORWARD}other"
        }
    }

    /**
     * Start tracking ad breaks for the given media stream and settings.
     * Applies all anti-fast-forward configuration options.
     */
    fun start(
        mediaStream: MediaStream,
        antiFastForwardConfiguration: AntiFastForwardConfiguration,
        seekMs: Long
    ) {
        this.mediaStream = mediaStream
        lastSeekMs = seekMs

        reset()

        // Apply all configuration flags
        this.enabledByConfig = antiFastForwardConfiguration.isAntiFastForwardEnabled
        this.restrictSeeks = antiFastForwardConfiguration.isAntiFastForwardEnabledOnInitialSeek
        this.resumeAfterBreak =
            antiFastForwardConfiguration.disableAntiFastForwardOnAlreadyPlayedAdBreaks
        this.deferredSeek =
            antiFastForwardConfiguration.movePlayheadBackToTheStartOfLastAdBreak
        this.preservePlayheadOffset =
            antiFastForwardConfiguration.resumePlaybackAtTheDesiredPositionAfterPlayedAdBreak
        this.includeSegmentSignals =
            antiFastForwardConfiguration.isAntiFastForwardEnabledInDebugMode
        this.disableAtEdges =
            antiFastForwardConfiguration.disableAntiFastForwardOnAdBreaksAtEdgesOfManifest
        this.rewindToPreviousBreak =
            antiFastForwardConfiguration.disableAntiFastForwardOnAdBreaksBeforePlayerFirstPosition
        this.useEmsgScheme =
            antiFastForwardConfiguration.preferBinaryOverXML
        this.mergeAdjacentBreaks =
            antiFastForwardConfiguration.removeSingleAdBreakPeriods
        this.requireActiveBreaks =
            antiFastForwardConfiguration.removePlayedAdBreaksFromTheList
        this.strictPeriodCheck =
            antiFastForwardConfiguration.disableAntiFastForwardWhenLastAdBreaksAreAlreadyPlayed
        this.filterByPosition =
            antiFastForwardConfiguration.showOnlyFutureAdBreaks
    }

    /**
     * Returns true if an ad break is currently tracked as active.
     */
    fun isBreakActive(): Boolean = (adBreakActive == true) && inAdBreak

    /**
     * Release all resources and reset tracking state.
     */
    fun release() {
        reset()
        mediaStream?.let { it.antiFastForwardEnabled = false }
        mediaStream = null
        player?.removeListener(playerListener)
        player = null
    }

    /**
     * Attach the manager to an ExoPlayer instance.
     */
    fun attachPlayer(exoMediaPlayer: ExoPlayer) {
        player = exoMediaPlayer
        player?.addListener(playerListener)
    }

    /**
     * Creates the player listener for tracking position and timeline changes.
     */
    private fun createPlayerListener(): Player.Listener {
        return object : Player.Listener {

            override fun onPlayerError(error: PlaybackException) {
                if (enabledByConfig && mediaStream?.antiFastForwardEnabled == true) {
                    abort("onPlayerError: " + error.message)
                }
            }

            override fun onPositionDiscontinuity(
                oldPosition: Player.PositionInfo,
                newPosition: Player.PositionInfo,
                reason: Int
            ) {
                if (mediaStream?.antiFastForwardEnabled == true && manifestParsed) {
                    when (reason) {
                        Player.DISCONTINUITY_REASON_AUTO_TRANSITION,
                        Player.DISCONTINUITY_REASON_SEEK,
                        Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT -> {
                            try {
                                if (newPosition.periodIndex == oldPosition.periodIndex) {
                                    handleSamePeriodChange(oldPosition, newPosition)
                                } else if (newPosition.periodIndex < oldPosition.periodIndex) {
                                    // Moving backwards
                                    if (adBreakActive == true) {
                                        disableAndEndBreak()
                                    }
                                } else if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                                    // Automatic transition to a later period
                                    handleForwardJump(oldPosition, newPosition)
                                } else {
                                    handleBackwardJump(oldPosition, newPosition)
                                }
                                lastPeriodIndex = newPosition.periodIndex
                            } catch (e: Exception) {
                                abort("onPositionDiscontinuity:" + e.message)
                            }
                        }
                    }
                }
            }

            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                if (enabledByConfig && mediaStream?.antiFastForwardEnabled == true) {
                    if (reason == Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE) {
                        if (timeline.isEmpty) return
                        parseCurrentManifest()
                    }
                }
            }
        }
    }

    /**
     * Creates a flow that emits player position at regular intervals.
     */
    private fun createPositionFlow(
        playerToWatch: Player,
        interval: Duration = 1.seconds
    ): Flow<Long> {
        return flow {
            while (true) {
                player?.let { player ->
                    if (player.currentPosition > player.duration) {
                        return@flow
                    }
                    if (playerToWatch.isPlaying &&
                        abs(playerToWatch.currentPosition - lastPositionMs) > 500
                    ) {
                        lastPositionMs = playerToWatch.currentPosition
                        emit(playerToWatch.currentPosition)
                    }
                    delay(interval)
                } ?: return@flow
            }
        }.flowOn(Dispatchers.Main)
    }

    /**
     * Observes position updates and triggers break tracking.
     */
    private suspend fun observePlayerPosition() {
        val exoPlayer = player ?: return
        createPositionFlow(exoPlayer)
            .filter {
                mediaStream?.antiFastForwardEnabled == true
            }
            .collect { position ->
                try {
                    if (adBreakActive == true) {
                        if (inAdBreak) {
                            player?.let { exo ->
                                applyBreakSeek(exo.currentPeriodIndex, position)
                            }
                        }
                    }

                    player?.currentManifest?.let { manifest ->
                        if (dynamicManifest || breakListReady || filterByPosition) {
                            buildAdBreaks(manifest as DashManifest, position)
                            breakListReady = false
                        }
                    } ?: return@collect
                } catch (e: Exception) {
                    abort(e.message.toString())
                }
            }
    }

    /**
     * Builds the ad break list from parsed periods.
     */
    private suspend fun buildAdBreaks(
        dashManifest: DashManifest,
        currentPlayerPositionMs: Long
    ) {
        val mapAdBreaks = HashMap<AdBreakType, MutableList<AdBreak>>()

        for (entry in periods.entries) {
            var duration = entry.value.durationOfPeriodInMs
            if (duration < 0) {
                duration = dashManifest.timeShiftBufferDepthMs -
                        (entry.value.positionInWindowMs - dashManifest.availabilityStartTimeMs)
            }

            for (cue in entry.value.listOfSCTE35Cues) {
                val adBreakType: AdBreakType? = when (cue.type) {
                    0x22 -> AdBreakType.BREAK_START
                    0x30 -> AdBreakType.PROVIDER_ADVERTISEMENT_START
                    0x32 -> AdBreakType.DISTRIBUTOR_ADVERTISEMENT_START
                    0x34 -> AdBreakType.PROVIDER_PLACEMENT_OPPORTUNITY_START
                    0x36 -> AdBreakType.DISTRIBUTOR_PLACEMENT_OPPORTUNITY_START
                    else -> null
                }
                if (adBreakType != null &&
                    (AdBreakPeriod.isActiveState(entry.value.state) || !requireActiveBreaks)
                ) {
                    var adBreaks: MutableList<AdBreak> = ArrayList()
                    if (mapAdBreaks.containsKey(adBreakType)) {
                        adBreaks = mapAdBreaks.getValue(adBreakType)
                    }

                    adBreaks.add(
                        AdBreak(
                            description = cue.id.toString(),
                            type = adBreakType,
                            name = entry.value.description,
                            startTimeMs = entry.value.positionInWindowMs,
                            endTimeMs = entry.value.positionInWindowMs + duration
                        )
                    )

                    mapAdBreaks[adBreakType] = adBreaks
                }
            }
        }

        val finalAdBreaks: MutableList<AdBreak> = ArrayList()
        for (entry in mapAdBreaks.entries) {
            val breaks = mergeOverlappingBreaks(entry.value)

            if (filterByPosition) {
                finalAdBreaks.addAll(breaks.filter {
                    (it.endTimeMs >= currentPlayerPositionMs) &&
                            (it.startTimeMs >= currentPlayerPositionMs || it.endTimeMs <= currentPlayerPositionMs)
                })
            } else {
                finalAdBreaks.addAll(breaks)
            }
        }

        if (adBreaks != finalAdBreaks) {
            adBreaks = finalAdBreaks
            withContext(Dispatchers.Main) {
                dispatcher.onAdBreaksChanged(adBreaks)
            }
        }
    }

    /**
     * Seek to the appropriate period when a break is detected.
     */
    private suspend fun seekToBreakAt(periodIndex: Int, positionMs: Long) {
        if (rewindToPreviousBreak) {
            val reversePeriod = (AdBreakPeriod.findPreviousBreakEnd(periods, periodIndex) - 1).let {
                if (it < 0) periodIndex else it
            }

            sendEvent(
                "${KEY_FAST_FORWARD}disable_adbreaks_before_position",
                streamTypeToKey(mediaStream)
            )
            AdBreakPeriod.propagateState(
                periods,
                reversePeriod,
                0,
                2,
                false
            )
        }

        withContext(Dispatchers.Main) {
            handleSeekToPeriod(periodIndex, positionMs)
        }

        if (inAdBreak && deferredSeek) {
            val adBreakStartIndex = AdBreakPeriod.findBreakStartIndex(
                periods, 0, periodIndex
            )
            if (adBreakStartIndex != null) {
                sendEvent(
                    "${KEY_FAST_FORWARD}move_playhead_to_start_of_last_break",
                    streamTypeToKey(mediaStream)
                )
                CoroutineScope(Dispatchers.Main).launch {
                    player?.seekTo(periods.getValue(adBreakStartIndex).positionInWindowMs)
                }
            }
        }
    }

    private fun shouldDisableForJump(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo
    ): Boolean {
        if (restrictSeeks &&
            AdBreakPeriod.overlapsBreak(periods, oldPosition.periodIndex, newPosition.periodIndex)
        ) {
            if (!disableAtEdges ||
                !AdBreakPeriod.isOpenEnded(periods, newPosition.periodIndex)
            ) {
                return true
            } else {
                // Do not allow seeking at the edges
                sendEvent(
                    "${KEY_FAST_FORWARD}disabled_because_at_the_edges",
                    streamTypeToKey(mediaStream)
                )
            }
        }
        return false
    }

    /**
     * Handle a seek to a later period.
     */
    private fun handleBackwardJump(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo
    ) {
        if (!strictPeriodCheck ||
            !AdBreakPeriod.isBreakBoundary(periods, oldPosition.periodIndex, newPosition.periodIndex)
        ) {
            if (deferredSeek) {
                if (disableAtEdges &&
                    AdBreakPeriod.isOpenEnded(periods, newPosition.periodIndex)
                ) {
                    // Do not allow seeking at the edges of the manifest.
                    this.handler.removeCallbacks(this.seekRunnable)
                } else {
                    // Defer seek so we can wait for player to refresh with final position.
                    scheduleBreakSeek(oldPosition.periodIndex, newPosition.periodIndex)
                }
            } else if (adBreakActive != true) {
                if (AdBreakPeriod.overlapsBreak(
                        periods, oldPosition.periodIndex, newPosition.periodIndex
                    ) || AdBreakPeriod.containsPosition(
                        periods, oldPosition.periodIndex, newPosition.periodIndex
                    )
                ) {
                    enableBreakTracking()
                }
            }
            if (adBreakActive == true) {
                handleSeekToPeriod(newPosition.periodIndex, newPosition.positionMs)
            }
        }
    }

    private fun sendEvent(key: String, value: String) {
        val builder = Event.newBuilder()
            .type("dalrera-player")
            .key(key)
            .value(value)
            .setExplicitReport(true)

        eventReporter?.onEvent(builder.build())
    }

    /**
     * Handle a position change within the same period.
     */
    private fun handleSamePeriodChange(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo
    ) {
        if (lastPeriodIndex > -1 &&
            oldPosition.periodIndex > lastPeriodIndex &&
            oldPosition.positionMs < newPosition.positionMs
        ) {
            handleBackwardJump(oldPosition, newPosition)
        } else {
            if (adBreakActive == null) {
                disableAndEndBreak()
            } else if (adBreakActive == true) {
                disableAndEndBreak()
            }
        }
    }

    /**
     * Handle an automatic transition to a later period.
     */
    private fun handleForwardJump(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo
    ) {
        if (adBreakActive == null) {
            adBreakActive = shouldDisableForJump(oldPosition, newPosition)
        } else if (adBreakActive == true &&
            disableAtEdges &&
            AdBreakPeriod.isOpenEnded(periods, newPosition.periodIndex)
        ) {
            // Do not allow seeking at the edges of the manifest.
            sendEvent(
                "${KEY_FAST_FORWARD}disabled_because_at_the_edges",
                streamTypeToKey(mediaStream)
            )
            disableAndEndBreak()
        } else if (adBreakActive == false &&
            AdBreakPeriod.overlapsBreak(periods, oldPosition.periodIndex, newPosition.periodIndex)
        ) {
            enableBreakTracking()
        }

        if (oldPosition.periodIndex < periods.size &&
            AdBreakPeriod.isKnownState(periods.getValue(oldPosition.periodIndex).state)
        ) {
            if (!AdBreakPeriod.isActiveState(periods.getValue(newPosition.periodIndex).state)) {
                // Moved past end of break (exiting).
                if (resumeAfterBreak) {
                    AdBreakPeriod.propagateState(
                        periods,
                        oldPosition.periodIndex,
                        1,
                        2,
                        true
                    )
                    breakListReady = true
                }
                if (adBreakActive == true && pendingSeekMs > -1) {
                    player?.let {
                        // Handle moving playhead to desired position.
                        sendEvent(
                            "${KEY_FAST_FORWARD}resume_playback_at_desired_position",
                            streamTypeToKey(mediaStream)
                        )
                        val currentPeriodPositionMs = it.currentPosition
                        it.seekTo(currentPeriodPositionMs + pendingSeekMs)
                    }
                    pendingSeekMs = -1
                }
            } else if (periods.getValue(oldPosition.periodIndex).id !=
                periods.getValue(newPosition.periodIndex).id
            ) {
                // Moved past beginning of break (entering).
                AdBreakPeriod.activatePeriod(periods, newPosition.periodIndex)
                if (resumeAfterBreak) {
                    AdBreakPeriod.propagateState(
                        periods,
                        oldPosition.periodIndex,
                        1,
                        2,
                        true
                    )
                    breakListReady = true
                }
            } else if (periods.getValue(oldPosition.periodIndex).state == 1) {
                AdBreakPeriod.activatePeriod(periods, newPosition.periodIndex)
            }
        } else if (newPosition.periodIndex < periods.size &&
            AdBreakPeriod.isActiveState(periods.getValue(newPosition.periodIndex).state)
        ) {
            AdBreakPeriod.activatePeriod(periods, newPosition.periodIndex)
        }

        if (adBreakActive == true) {
            handleSeekToPeriod(newPosition.periodIndex, newPosition.positionMs)
        }
    }

    /**
     * Merge overlapping ad breaks with the same name.
     */
    private fun mergeOverlappingBreaks(breaks: MutableList<AdBreak>): List<AdBreak> {
        if (breaks.size <= 1) return breaks

        breaks.sortWith(compareBy({ it.startTimeMs }, { it.endTimeMs }))
        val merged: MutableList<AdBreak> = LinkedList()

        var previous = breaks[0]
        for (current in breaks) {
            if (current.startTimeMs <= previous.endTimeMs) {
                if (previous.name.equals(current.name, false)) {
                    previous.endTimeMs = max(previous.endTimeMs, current.endTimeMs)
                    continue
                } else {
                    merged.add(previous)
                }
            } else {
                merged.add(previous)
            }
            previous = current
        }
        merged.add(previous)
        return merged
    }

    /**
     * Parse the current DASH manifest to extract SCTE-35 events.
     */
    private fun parseCurrentManifest() {
        try {
            player?.let { exo ->
                when (val manifest = exo.currentManifest) {
                    is DashManifest -> {
                        if (manifest.dynamic) {
                            dynamicManifest = true
                        }

                        // Parse in background thread
                        val currentTimeline = exo.currentTimeline
                        val currentPeriodIndex = exo.currentPeriodIndex
                        val contentPositionMs = exo.contentPosition

                        CoroutineScope(Dispatchers.Default).launch {
                            buildBreaksFromManifest(
                                manifest,
                                currentTimeline,
                                currentPeriodIndex,
                                contentPositionMs
                            )
                        }
                    }
                    else -> {
                        if (manifest != null) {
                            sendEvent(
                                "${KEY_FAST_FORWARD}error_parse_dash_manifest",
                                "${KEY_FAST_FORWARD}unknown_manifest_format"
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            abort("parseDashManifest:" + e.message)
        }
    }

    /**
     * Build SCTE-35 breaks from the parsed DASH manifest.
     */
    private suspend fun buildBreaksFromManifest(
        manifest: DashManifest,
        currentTimeline: Timeline,
        currentPeriodIndex: Int,
        contentPositionMs: Long
    ) {
        try {
            val period: Timeline.Period = Timeline.Period()
            val periods: LinkedHashMap<Int, AdBreakPeriod> = LinkedHashMap()

            var couplingOffset = -1
            val start = System.currentTimeMillis()

            if (dynamicManifest && this.periods.size > 0) {
                val lastUid: Any = this.periods.entries.last().value.periodUid
                val oldTimelineIndex = currentTimeline.getIndexOfPeriod(lastUid)
                if (oldTimelineIndex != C.INDEX_UNSET) {
                    couplingOffset = this.periods.size - 1 - oldTimelineIndex
                }
            }

            if (couplingOffset != -1) {
                if (this.rangeStartIndex > 0) {
                    this.rangeStartIndex -= couplingOffset
                }
                if (this.rangeEndIndex > 0) {
                    this.rangeEndIndex -= couplingOffset
                }
            }

            var adPeriod: AdBreakPeriod? = null
            var priorPeriod: AdBreakPeriod? = null
            for (i in 0 until manifest.periodCount) {
                val periodUid = currentTimeline.getUidOfPeriod(i)
                currentTimeline.getPeriod(i, period)
                val periodDescription =
                    manifest.getPeriod(i).assetIdentifier?.value ?: ""
                val cueList: MutableList<Scte35Cue> = ArrayList()
                val currentPeriod = AdBreakPeriod(
                    periodUid,
                    -1L,
                    periodDescription,
                    period.getPositionInWindowMs(),
                    period.durationMs,
                    4,
                    cueList
                )

                if (couplingOffset != -1 &&
                    couplingOffset + i < this.periods.size
                ) {
                    val cuePeriod =
                        this.periods.getValue(couplingOffset + i)
                    currentPeriod.id = cuePeriod.id
                    currentPeriod.state = cuePeriod.state
                    currentPeriod.listOfSCTE35Cues = cuePeriod.listOfSCTE35Cues
                } else {
                    // new period
                    for (j in 0 until manifest.getPeriod(i).eventStreams.size) {
                        val events =
                            manifest.getPeriod(i).eventStreams[j].events

                        for (k in events.indices) {
                            val eventMessage = Scte35Parser.parseEventMessage(
                                events[k],
                                useEmsgScheme
                            )

                            if (eventMessage is EventMessage2.Scte35CueMessage) {
                                val type = eventMessage.type
                                if (type == 0x22) {
                                    currentPeriod.id = eventMessage.id
                                    currentPeriod.state = 0

                                    // Add to period for future reference.
                                    val cue = Scte35Cue(
                                        id = eventMessage.id,
                                        type = type,
                                        durationMs = eventMessage.durationMs ?: 0L
                                    )
                                    if (!cueList.contains(cue)) {
                                        cueList.add(cue)
                                    }
                                } else if (type == 0x30 ||
                                    type == 0x32 ||
                                    type == 0x34 ||
                                    type == 0x36
                                ) {
                                    if (includeSegmentSignals) {
                                        // Add to period for future reference.
                                        val cue = Scte35Cue(
                                            id = eventMessage.id,
                                            type = type,
                                            durationMs = eventMessage.durationMs ?: 0L
                                        )
                                        if (!cueList.contains(cue)) {
                                            cueList.add(cue)
                                        }
                                    }
                                } else if (type != 0x10) {
                                    sendEvent(
                                        "${KEY_FAST_FORWARD}unknown_segmentation_type_id",
                                        type.toString()
                                    )
                                }
                            } else if (eventMessage is EventMessage2.CallbackMessage) {
                                currentPeriod.state = 3
                            } else {
                                currentPeriod.state = 4
                            }
                        }
                    }

                    currentPeriod.listOfSCTE35Cues = cueList
                }

                if (currentPeriod.state == 0) {
                    if (mergeAdjacentBreaks) {
                        if (priorPeriod == null || priorPeriod.id != currentPeriod.id) {
                            if (adPeriod != null) {
                                if (adPeriod.id != currentPeriod.id) {
                                    // Remove single-part period.
                                    periods[i - 1] = AdBreakPeriod(
                                        adPeriod.periodUid,
                                        -1L,
                                        adPeriod.description,
                                        adPeriod.positionInWindowMs,
                                        adPeriod.durationOfPeriodInMs,
                                        4,
                                        ArrayList()
                                    )
                                    adPeriod = currentPeriod
                                    continue
                                } else {
                                    periods[i - 1] = adPeriod
                                    periods[i] = currentPeriod
                                    adPeriod = null
                                }
                            } else {
                                adPeriod = currentPeriod
                                continue
                            }
                        } else {
                            periods[i] = currentPeriod
                        }
                        priorPeriod = currentPeriod
                    } else {
                        periods[i] = currentPeriod
                    }
                } else {
                    if (adPeriod != null) {
                        // Remove single-part period.
                        periods[i - 1] = AdBreakPeriod(
                            adPeriod.periodUid,
                            -1L,
                            adPeriod.description,
                            adPeriod.positionInWindowMs,
                            adPeriod.durationOfPeriodInMs,
                            4,
                            ArrayList()
                        )
                        adPeriod = null
                    }
                    periods[i] = currentPeriod
                }
            }

            this@AntiFastForwardManager.periods = periods

            if (manifestParsed) {
                // Just refresh breaks.
                buildAdBreaks(manifest, contentPositionMs)
            } else {
                manifestParsed = true
                sendEvent(
                    "${KEY_FAST_FORWARD}manifest_parsing_duration",
                    "" + (System.currentTimeMillis() - start) / 1000
                )

                if (this@AntiFastForwardManager.periods.isEmpty()) {
                    return
                }

                // Seek to break if necessary.
                breakListReady = true
                seekToBreakAt(currentPeriodIndex, contentPositionMs)
                withContext(Dispatchers.Main) {
                    observePlayerPosition()
                }
            }

        } catch (e: Scte35Parser.Scte35ParseException) {
            abort("scte35ParserException: " + e.message)
        } catch (e: XmlPullParserException) {
            abort("XmlPullParserException: $e")
        } catch (e: IllegalArgumentException) {
            abort("IllegalArgumentException: $e")
        } catch (e: UnsupportedEncodingException) {
            abort("UnsupportedEncodingException: $e")
        } catch (e: Exception) {
            abort("parseDashManifestInBackground:" + e.message)
        }
    }

    /**
     * Abort processing and disable for this session.
     */
    private fun abort(errorMessage: String) {
        CoroutineScope(Dispatchers.Main).launch {
            sendEvent(
                "${KEY_FAST_FORWARD}abort_processing",
                errorMessage
            )
            release()
            disableAndEndBreak()
        }
    }

    /**
     * Reset all state to initial values.
     */
    private fun reset() {
        adBreakActive = null
        if (inAdBreak) {
            endBreak()
        }
        inAdBreak = false
        breakOffsetMs = 0
        playheadOffsetMs = 0
        pendingSeekMs = -1
        rangeStartIndex = -1
        rangeEndIndex = -1
        lastPeriodIndex = -1
        dynamicManifest = false
        lastPositionMs = 0
        manifestParsed = false
        breakListReady = false
        adBreaks = ArrayList()
        periods = LinkedHashMap()
        dispatcher.onAdBreaksChanged(adBreaks)
    }

    /**
     * Seek to the start of the last detected ad break within the active range.
     */
    private fun seekToBreakStart() {
        val adBreakStartIndex: Int? = AdBreakPeriod.findBreakStartIndex(
            periods,
            rangeStartIndex,
            rangeEndIndex
        )
        if (adBreakStartIndex != null) {
            player?.let { exo ->
                if (preservePlayheadOffset &&
                    !AdBreakPeriod.isActiveState(periods.getValue(rangeEndIndex).state)
                ) {
                    val currentPeriodPositionMs = exo.currentPosition
                    pendingSeekMs = currentPeriodPositionMs -
                            (periods.getValue(adBreakStartIndex).positionInWindowMs +
                                    periods.getValue(adBreakStartIndex).listOfSCTE35Cues[0].durationMs)
                }
                sendEvent(
                    "${KEY_FAST_FORWARD}move_playhead_to_start_of_last_break",
                    streamTypeToKey(mediaStream)
                )
                exo.seekTo(periods.getValue(adBreakStartIndex).positionInWindowMs)
                // The move back (a backward seek, which ends tracking) enters the break as playing into it does.
                AdBreakPeriod.activatePeriod(periods, adBreakStartIndex)
                enableBreakTracking()
                handleSeekToPeriod(adBreakStartIndex, periods.getValue(adBreakStartIndex).positionInWindowMs)
            }
        }
        rangeStartIndex = -1
        rangeEndIndex = -1
    }

    /**
     * Schedule a deferred seek to the break start.
     */
    private fun scheduleBreakSeek(oldPeriodIndex: Int, newPeriodIndex: Int) {
        if (rangeStartIndex == -1) {
            rangeStartIndex = oldPeriodIndex
        }
        rangeEndIndex = newPeriodIndex
        handler.removeCallbacks(seekRunnable)
        if (player != null && rangeStartIndex != -1) {
            handler.postDelayed(seekRunnable, 200)
        }
    }

    /**
     * Enable ad break tracking.
     */
    private fun enableBreakTracking() {
        adBreakActive = true
    }

    /**
     * Disable ad break tracking and end the current break.
     */
    private fun disableAndEndBreak() {
        adBreakActive = false
        lastSeekMs = C.TIME_UNSET
        handler.removeCallbacks(seekRunnable)
        endBreak()
    }

    /**
     * End the current ad break and notify the listener.
     */
    private fun endBreak() {
        if (inAdBreak) {
            dispatcher.onLiveWindowChanged(false, 0, 0)
            sendEvent(
                "${KEY_FAST_FORWARD}adbreak_end",
                streamTypeToKey(mediaStream)
            )
            inAdBreak = false
            playheadOffsetMs = 0
            breakOffsetMs = 0
        }
    }

    /**
     * Apply the break seek and calculate offsets.
     */
    private fun applyBreakSeek(periodIndex: Int, positionMs: Long) {
        CoroutineScope(Dispatchers.Default).launch {
            if (adBreakActive == true) {
                if (inAdBreak) {
                    if (periodIndex >= periods.size) {
                        return@launch
                    }
                    if (!AdBreakPeriod.isActiveState(periods.getValue(periodIndex).state)) {
                        return@launch
                    }

                    val endPeriodIndex: Int = AdBreakPeriod.findNextPeriodStart(periods, periodIndex)
                    val startPeriodIndex: Int =
                        AdBreakPeriod.findPreviousBreakEnd(periods, periodIndex)

                    if (!dynamicManifest) {
                        // VOD adjustment
                        val endPeriod = if (endPeriodIndex == Int.MAX_VALUE)
                            periods.size - 1
                        else
                            endPeriodIndex
                        val startPeriod = if (startPeriodIndex == Int.MIN_VALUE)
                            0
                        else
                            startPeriodIndex
                        val breakEndMs = periods.getValue(endPeriod).positionInWindowMs +
                                periods.getValue(endPeriod).durationOfPeriodInMs
                        val breakStartMs = periods.getValue(startPeriod).positionInWindowMs
                        breakOffsetMs = breakEndMs - breakStartMs
                        playheadOffsetMs = breakEndMs - positionMs
                    } else {
                        breakOffsetMs = periods.getValue(periodIndex).listOfSCTE35Cues[0].durationMs
                        if (endPeriodIndex == Int.MAX_VALUE) {
                            val startPeriod = if (startPeriodIndex == Int.MIN_VALUE)
                                0
                            else
                                startPeriodIndex
                            val breakStartMs = periods.getValue(startPeriod).positionInWindowMs
                            playheadOffsetMs = breakOffsetMs - (positionMs - breakStartMs)
                        } else {
                            val breakEndMs = periods.getValue(endPeriodIndex).positionInWindowMs +
                                    periods.getValue(endPeriodIndex).durationOfPeriodInMs
                            playheadOffsetMs = breakEndMs - positionMs
                        }
                    }
                }
            }

            withContext(Dispatchers.Main) {
                dispatcher.onLiveWindowChanged(inAdBreak, playheadOffsetMs, breakOffsetMs)
            }
        }
    }

    /**
     * Handle a seek to a new period, entering or exiting an ad break.
     */
    private fun handleSeekToPeriod(periodIndex: Int, positionMs: Long) {
        if (periodIndex < periods.size &&
            AdBreakPeriod.isActiveState(periods.getValue(periodIndex).state)
        ) {
            if (disableAtEdges &&
                (periodIndex == 0 || AdBreakPeriod.isOpenEnded(periods, periodIndex))
            ) {
                if (adBreakActive == null) {
                    disableAndEndBreak()
                }
                sendEvent(
                    "${KEY_FAST_FORWARD}disabled_because_at_the_edges",
                    streamTypeToKey(mediaStream)
                )
                endBreak()
            } else if (!restrictSeeks && lastSeekMs != C.TIME_UNSET) {
                if (adBreakActive == null) {
                    disableAndEndBreak()
                }
                sendEvent(
                    "${KEY_FAST_FORWARD}disabled_on_first_seek",
                    streamTypeToKey(mediaStream)
                )
                endBreak()
            } else {
                if (!inAdBreak) {
                    inAdBreak = true
                    sendEvent(
                        "${KEY_FAST_FORWARD}adbreak_start",
                        streamTypeToKey(mediaStream)
                    )
                }

                if (adBreakActive == null) {
                    enableBreakTracking()
                }
                applyBreakSeek(periodIndex, positionMs)
            }
        } else {
            if (adBreakActive == null) {
                disableAndEndBreak()
            }
            endBreak()
        }
    }
}
