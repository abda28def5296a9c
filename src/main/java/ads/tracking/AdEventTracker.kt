/*
 * Turns Google IMA ad and ad-error callbacks into analytics events, sending each one to the
 * ReportListener returned by getEventRepository at the time of the call. CONTENT_PAUSE_REQUESTED
 * opens a break in startAdBreak. LOADED, STARTED, AD_PROGRESS, COMPLETED, the quartile events and
 * the buffering events then update shared counters. CONTENT_RESUME_REQUESTED or endSession
 * summarizes the break in sendBreakSummary, which always clears it through resetState.
 * reportAdStart sends break-start latency, and breakReported limits it to one report per break.
 * Call startSession before any ad events so that contentId and kpiPrefix are set, and call
 * setAdBreaks after it, because startSession clears the break list.
 */
package ads.tracking

import android.content.Context
import app.player.AppStrings
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.welvelia.android.exoplayer.v2.vast.AdBreaker
import app.config2.ReportListener
import java.util.Locale
import kotlin.math.floor
import monitor.CountBucketer

/**
 * getAdBreakLatencyTimeOutMs is looked up with the session contentId; when it returns null,
 * reportAdStart sends no latency events. getEventRepository is called again for every event rather
 * than being stored.
 */
internal class AdEventTracker(
    private val context: Context,
    private val getAdBreakLatencyTimeOutMs: (String) -> Long?,
    private val getEventRepository: () -> ReportListener
) : AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    /**
     * Set to true when the current ad's first AD_PROGRESS sends AdVideoStart. While it is false, a
     * LOG error is reported as a video-start failure and COMPLETED does not count the ad.
     */
    private var progressReported: Boolean = false

    /**
     * Pod time offset stored when the break opens, used to find the matching AdBreaker in
     * sendBreakSummary. When it is null, no break matches, because a non-null Double never equals
     * null. Only endSession clears it.
     */
    private var timeOffset: Double? = null

    // preroll / midroll label of the current break, or "type_unknown"
    private var adType: String = ""

    /**
     * Creative id of the ad now playing, or its ad id when the creative id is empty. COMPLETED
     * clears it, so the summary sends an impression only when the break ends while an ad is still
     * unfinished.
     */
    private var adId: String? = ""

    /**
     * False from CONTENT_PAUSE_REQUESTED until resume or a reset. It chooses the detailed or the
     * completed-only branch in sendBreakSummary, and the ok-only or timeout-compared branch in
     * reportAdStart.
     */
    private var contentPlaying: Boolean = true

    /**
     * Content playhead fed by setContentPosition and zeroed by startSession; getElapsedMs and
     * getContentTimeMs both add it.
     */
    private var contentPositionMs: Long = 0

    /**
     * Stamped by markContentStart. While it is zero, getContentTimeMs adds no waiting time.
     */
    private var contentPauseTime: Long = 0

    /**
     * Stamped on each CONTENT_RESUME_REQUESTED. Once it is non-zero, the latency reports from
     * onAdError and from resume pass isAvertissement = true.
     */
    private var contentResumeTime: Long = 0

    /**
     * Ad count of the pod, taken from the pod info when the break opens. completedAds counts only
     * ads that reached AD_PROGRESS before COMPLETED, so a pod of 3 with one ad skipped mid-load
     * reports 2 of 3.
     */
    private var totalAds: Int = 0
    private var completedAds: Int = 0

    /**
     * maxDuration is the pod's maximum duration. playedDuration adds up the durations of counted
     * completed ads. quartileName turns their ratio into a progress label.
     */
    private var maxDuration: Double = 0.0
    private var playedDuration: Double = 0.0

    /**
     * Part of the current ad's duration reached at the last quartile mark, in the same unit as the
     * ad duration. COMPLETED zeroes it so that a finished ad is not credited twice.
     */
    private var quartileElapsedMs: Long = 0
    /**
     * -1 means the clock is not running. startBuffering starts it only from that state, so
     * repeated buffering events keep the earliest start time.
     */
    private var bufferStartTime: Long = -1
    /**
     * Buffering time summed over the break and bucketed in the AdBuffering summary event.
     */
    private var bufferingMs: Long = 0

    /**
     * The session's content id, passed to the timeout lookup and to the unknown or empty progress
     * strings.
     */
    private var contentId: String? = null
    /**
     * Prepended to every event type except the click, which is sent as a user action.
     */
    private var kpiPrefix: String = ""
    /**
     * Break list set by setAdBreaks and matched by offset to choose the progress report.
     */
    private var adBreaks: List<AdBreaker> = emptyList()
    /**
     * Time the current break opened. It drives getElapsedMs and is cleared only by endSession, so
     * a later break overwrites it.
     */
    private var pauseStartTime: Long = 0
    /**
     * True once this break's latency has been handled. CONTENT_PAUSE_REQUESTED sets it back to
     * false, and endSession clears it.
     */
    private var breakReported: Boolean = false

    /**
     * Break latency: the time since the break opened, plus the content position unless
     * isAvertissement is set. Example: opened 1,200 ms ago with position 300 gives 1,500, or 1,200
     * when isAvertissement is true. If no break has opened, the waiting part is 0.
     */
    private fun getElapsedMs(isAvertissement: Boolean): Long {
        val pauseMs = if (pauseStartTime > 0) System.currentTimeMillis() - pauseStartTime else 0L
        return pauseMs + if (!isAvertissement) contentPositionMs else 0L
    }

    /**
     * Maps the played/max ratio to a label. Example with max 30: cents 12 is 40%, floor(40/25)+1 =
     * 2, giving "2nd quartile". Cents 29.7 is 99%, which is above 98, giving "complete". Zero or
     * negative cents gives "0". When max is 0 and cents is positive, the ratio is infinite and the
     * label is "complete". Ratios up to 98% give indexes 1 to 4.
     */
    private fun quartileName(cents: Double, maxDuration: Double): String {
        val quartileIndex = floor((cents / maxDuration * 100) / 25).toInt() + 1
        return if (cents <= 0) "0"
        else if ((cents / maxDuration * 100) > 98) "complete"
        else if (quartileIndex == 1) "1st quartile"
        else if (quartileIndex == 2) "2nd quartile"
        else if (quartileIndex == 3) "3th quartile"
        else if (quartileIndex == 4) "4th quartile"
        else "unknown"
    }

    /**
     * Reports the SDK error with its lowercased type, error number and code name, plus the message
     * when there is one. It then stops the buffering clock, sends this break's latency if it is
     * still pending, and clears the break counters. Because of that reset, a later resume summary
     * finds totalAds at 0 and sends nothing.
     */
    override fun onAdError(adErrorEvent: AdErrorEvent) {
        getEventRepository().onEvent(
            com.dalrera.android.services.common.api.data.Event.newBuilder()
                .type(kpiPrefix + context.getString(AppStrings.AdError))
                .key(
                    context.getString(
                        AppStrings.AdErrorKeyFormat,
                        adErrorEvent.error?.errorType?.toString()
                            ?.lowercase(Locale.ROOT),
                        adErrorEvent.error?.errorCode?.errorNumber.toString(),
                        adErrorEvent.error?.errorCode?.name.toString()
                    )
                )
                .apply {
                    // A null message turns the takeIf predicate into false, so only a non-empty
                    // message is added.
                    adErrorEvent.error?.message.takeIf { it?.isNotEmpty() ?: false }?.let {
                        addVerboseToKvStore(
                            context.getString(AppStrings.AdSDKErrorMessage),
                            it
                        )
                    }
                }
                .build()
        )
        stopBuffering()
        if (!breakReported) {
            // contentResumeTime > 0 means an earlier break already ended, so this one is passed as
            // isAvertissement.
            reportAdStart(contentResumeTime > 0)
        }
        // Runs after the latency report, because reportAdStart reads contentPlaying before it is
        // reset to true.
        resetState()
    }

    /**
     * Handles each IMA event type that feeds the break state or sends an event. All other types
     * are ignored.
     */
    override fun onAdEvent(adEvent: AdEvent) {
        when (adEvent.type) {
            AdEvent.AdEventType.LOADED -> {
                // A new ad is loading, so it will get its own AdVideoStart. The buffering clock
                // runs until STARTED stops it.
                progressReported = false
                startBuffering()

                // Only the pod's first ad sends AdBreakStart, so a pod of 3 ads sends one event
                // with value "ads_break_video_count:3". podIndex 0 is labeled preroll and any
                // other index midroll.
                adEvent.ad.adPodInfo?.takeIf { it.adPosition == 1 }?.let { pod ->
                    val breakLabel = context.getString(
                        AppStrings.AdPositionSlot,
                        if (pod.podIndex == 0) context.getString(AppStrings.PREROLL) else context.getString(
                            AppStrings.MIDROLL
                        )
                    )
                    getEventRepository().onEvent(
                        com.dalrera.android.services.common.api.data.Event.newBuilder()
                            .type(kpiPrefix + (context.getString(AppStrings.AdBreakStart)))
                            .key(breakLabel)
                            .value("ads_break_video_count:${adEvent.ad?.adPodInfo?.totalAds}")
                            .build()
                    )
                }
            }

            AdEvent.AdEventType.AD_BUFFERING -> startBuffering()

            AdEvent.AdEventType.STARTED -> {
                stopBuffering()
                // An empty or null creative id falls back to the SDK ad id.
                adId = adEvent.ad?.creativeAdId.takeIf { !it.isNullOrEmpty() } ?: adEvent.ad?.adId
                // The view-start key holds the VAST media width and height. The position entry is
                // "position/total" through PairFormat, for example 2 and 3 for the second of three
                // ads.
                getEventRepository().onEvent(
                    com.dalrera.android.services.common.api.data.Event.newBuilder()
                        .type(kpiPrefix + context.getString(AppStrings.AdViewStart))
                        .key(
                            context.getString(
                                AppStrings.MediaSizeFormat,
                                adEvent.ad?.vastMediaWidth.toString(),
                                adEvent.ad?.vastMediaHeight.toString()
                            )
                        )
                        .addToKvStore(
                            context.getString(AppStrings.AdPosition),
                            context.getString(
                                AppStrings.PairFormat,
                                adEvent.ad?.adPodInfo?.adPosition.toString(),
                                adEvent.ad?.adPodInfo?.totalAds.toString()
                            )
                        )
                        .setExplicitReport(true)
                        .build()
                )
                if (!breakReported) {
                    // The first ad started in the break sends the latency. A podIndex other than
                    // 0, or missing pod info (null != 0), marks it isAvertissement.
                    reportAdStart(adEvent.ad.adPodInfo?.podIndex != 0)
                }
            }

            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                startAdBreak(adEvent)
                // Cleared after startAdBreak so that the coming ad or resume reports this break's
                // latency once.
                breakReported = false
            }

            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                // Handles a break that ended before any ad started. This runs while contentPlaying
                // is still false, so the latency is compared with the timeout.
                if (!breakReported) {
                    reportAdStart(contentResumeTime > 0)
                }
                // Set before sendBreakSummary, so a resume always takes the summary branch that
                // sends only when completedAds equals totalAds. The detailed branch runs from
                // endSession while a break is still open.
                contentPlaying = true
                sendBreakSummary()
                // Stamped after the summary, so only later breaks see a non-zero resume time.
                contentResumeTime = System.currentTimeMillis()
            }

            AdEvent.AdEventType.CLICKED -> {
                // A click is sent as a user action keyed by AdClick, with the creative id as
                // value.
                getEventRepository().onEvent(
                    com.dalrera.android.services.common.api.data.Event.newBuilder()
                        .typeUserAction()
                        .key(context.getString(AppStrings.AdClick))
                        .value(adEvent.ad.creativeAdId)
                        .build()
                )
            }

            AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> {
                // The key is the lowercased event type. The value is the formatted errorCode from
                // adData, or null when it is missing or empty. An errorMessage entry is added only
                // when it is non-empty.
                getEventRepository().onEvent(
                    com.dalrera.android.services.common.api.data.Event.newBuilder()
                        .type(kpiPrefix + context.getString(AppStrings.AdError))
                        .key(
                            context.getString(
                                AppStrings.AdEventErrorFormat,
                                adEvent.type.toString().lowercase(Locale.ROOT)
                            )
                        )
                        .value(adEvent.adData?.get("errorCode")?.takeIf { it.isNotEmpty() }
                            ?.let {
                                context.getString(
                                    AppStrings.ErrorCodeFormat,
                                    it
                                )
                            })
                        .addToKvStore(
                            context.getString(AppStrings.AdPosition),
                            context.getString(
                                AppStrings.PairFormat,
                                adEvent.ad?.adPodInfo?.adPosition.toString(),
                                adEvent.ad?.adPodInfo?.totalAds.toString()
                            )
                        )
                        .apply {
                            adEvent.adData?.get("errorMessage")?.takeIf { it.isNotEmpty() }
                                ?.let {
                                    addToKvStore(
                                        "errorMessage",
                                        it
                                    )
                                }
                        }
                        .build()
                )

                // Drops the break counters, so the following resume summary sends nothing for this
                // break.
                resetState()
            }

            AdEvent.AdEventType.AD_PROGRESS -> {
                // Refreshed on every progress tick, so adId is set again for an ad whose STARTED
                // arrived with an empty id.
                adId = adEvent.ad?.creativeAdId.takeIf { !it.isNullOrEmpty() } ?: adEvent.ad?.adId
                // Sends AdVideoStart only on the first progress tick of each ad; LOADED clears the
                // flag for the next ad.
                if (!progressReported) {
                    progressReported = true
                    getEventRepository().onEvent(
                        com.dalrera.android.services.common.api.data.Event.newBuilder()
                            .type(kpiPrefix + context.getString(AppStrings.AdVideoStart))
                            .key(context.getString(AppStrings.AdStatusOk))
                            .build()
                    )
                }
            }

            AdEvent.AdEventType.COMPLETED -> {
                adId = null
                // Ads that completed without any progress tick are neither counted nor added to
                // playedDuration.
                if (progressReported) {
                    completedAds++
                    playedDuration += adEvent.ad?.duration ?: 0.0
                }
                quartileElapsedMs = 0
            }

            AdEvent.AdEventType.FIRST_QUARTILE -> {
                // Example with a duration of 20: the first quartile, midpoint and third quartile
                // set 5, 10 and 15. toLong truncates, so 10.5 / 4 gives 2.
                adEvent.ad?.let { quartileElapsedMs = (it.duration / 4.0).toLong() }
            }
            AdEvent.AdEventType.MIDPOINT -> {
                adEvent.ad?.let { quartileElapsedMs = (it.duration / 2.0).toLong() }
            }
            AdEvent.AdEventType.THIRD_QUARTILE -> {
                adEvent.ad?.let { quartileElapsedMs = (it.duration * 3.0 / 4.0).toLong() }
            }

            AdEvent.AdEventType.LOG -> {
                // A LOG event without a non-empty errorCode is ignored entirely, and the buffering
                // clock keeps running.
                val log = adEvent.adData?.get("errorCode")?.takeIf { it.isNotEmpty() } ?: return
                stopBuffering()
                val errorCue =
                    context.getString(AppStrings.AdEventErrorFormat, adEvent.type.toString().lowercase(Locale.ROOT) +":$log")

                getEventRepository().onEvent(
                    com.dalrera.android.services.common.api.data.Event.newBuilder()
                        .apply {
                            // Before the ad's first progress tick, the error counts as a failed
                            // video start. After it, the error is a general ad error keyed by the
                            // error text.
                            if (!progressReported) {
                                type(kpiPrefix + context.getString(AppStrings.AdVideoStart))
                                key(context.getString(AppStrings.AdVideoError))
                                value(errorCue)
                            } else {
                                type(kpiPrefix + context.getString(AppStrings.AdError))
                                key(errorCue)
                            }
                        }
                        .addVerboseToKvStore(
                            context.getString(AppStrings.AdPosition),
                            context.getString(
                                AppStrings.PairFormat,
                                adEvent.ad?.adPodInfo?.adPosition.toString(),
                                adEvent.ad?.adPodInfo?.totalAds.toString()
                            )
                        )
                        .addVerboseToKvStore(
                            context.getString(AppStrings.AdDimensions),
                            context.getString(
                                AppStrings.PairFormat,
                                adEvent.ad?.vastMediaWidth.toString(),
                                adEvent.ad?.vastMediaHeight.toString()
                            )
                        )
                        .apply {
                            // Added as a plain entry, unlike the verbose position and dimension
                            // entries above.
                            adEvent.adData?.get("errorMessage")?.takeIf { it.isNotEmpty() }
                                ?.let { addToKvStore("errorMessage", it) }
                        }
                        .build()
                )
            }

            else -> {}
        }
    }

    /**
     * Sends nothing unless a break is open with a label and at least one ad. In the detailed
     * branch, used while the break is still open, it sends the pending video start, the
     * impression, the break end and a progress report. In the other branch it reports the break
     * only if every ad completed. It sends a buffering bucket in both cases and always resets the
     * break state at the end.
     */
    private fun sendBreakSummary() {
        if (adType.isNotEmpty()) {
            if (totalAds > 0) {
                if (!contentPlaying) {
                    // An ad whose first progress tick never arrived is reported as ok but not
                    // started.
                    if (!progressReported) {
                        getEventRepository().onEvent(
                            com.dalrera.android.services.common.api.data.Event.newBuilder()
                                .type(kpiPrefix + context.getString(AppStrings.AdVideoStart))
                                .key(context.getString(AppStrings.AdStatusOk))
                                .value(context.getString(AppStrings.AdVideoNotStarted))
                                .build()
                        )
                    }
                    // The non-null assertion relies on the isNullOrEmpty check just above.
                    if (!adId.isNullOrEmpty()) {
                        getEventRepository().onEvent(
                            com.dalrera.android.services.common.api.data.Event.newBuilder()
                                .type(kpiPrefix + context.getString(AppStrings.AdImpression))
                                .key(adType)
                                .addToKvStore(context.getString(AppStrings.AdIdKey), adId!!)
                                .setExplicitReport(true)
                                .build()
                        )
                    }
                    // The value is completed over total through AdCountFormat, for example 1 and
                    // 2.
                    getEventRepository().onEvent(
                        com.dalrera.android.services.common.api.data.Event.newBuilder()
                            .type(kpiPrefix + context.getString(AppStrings.AdBreakEnd))
                            .key(adType)
                            .value(
                                context.getString(
                                    AppStrings.AdCountFormat,
                                    completedAds.toString(),
                                    totalAds.toString()
                                )
                            )
                            .build()
                    )

                    // Quartile / Progress
                    val adBreak = adBreaks.firstOrNull {
                        (timeOffset == 0.0 && it.isStart) || it.getOffsetSeconds().toDouble() == timeOffset
                    }

                    // true when the break holds an ad with no or zero duration
                    val usedEos = adBreak?.ads?.any { it.durationSec?.equals(0) ?: true } ?: false

                    // No break matched by offset, so the progress is reported as the unknown-break
                    // format, with a whole-number played/max ratio.
                    if (adBreak == null) {
                        getEventRepository().onEvent(
                            com.dalrera.android.services.common.api.data.Event.newBuilder()
                                .type(kpiPrefix + context.getString(AppStrings.AdVideoProgress))
                                .key(adType)
                                .value(context.getString(AppStrings.UnknownBreakProgressFormat, contentId))
                                .addToKvStore(
                                    context.getString(AppStrings.AdMeasureKey),
                                    context.getString(
                                        AppStrings.AdRatioFormat,
                                        playedDuration.toInt(),
                                        maxDuration.toInt()
                                    )
                                )
                                .build()
                        )
                    } else if (usedEos) {
                        // A matched break with an ad of null or zero duration uses the empty-ad
                        // format instead of a quartile label.
                        getEventRepository().onEvent(
                            com.dalrera.android.services.common.api.data.Event.newBuilder()
                                .type(kpiPrefix + context.getString(AppStrings.AdVideoProgress))
                                .key(adType)
                                .value(context.getString(AppStrings.EmptyAdProgressFormat, contentId))
                                .addToKvStore(
                                    context.getString(AppStrings.AdMeasureKey),
                                    "${playedDuration.toInt()}/${maxDuration.toInt()}"
                                )
                                .build()
                        )
                    } else {
                        // Credits the unfinished ad with its last quartile mark before the label
                        // is chosen. For example, max 30 with 10 played and a mark of 5 gives
                        // 15/30, which is 50%, giving "3th quartile".
                        if (quartileElapsedMs > 0) {
                            playedDuration += quartileElapsedMs
                        }
                        getEventRepository().onEvent(
                            com.dalrera.android.services.common.api.data.Event.newBuilder()
                                .type(kpiPrefix + context.getString(AppStrings.AdVideoProgress))
                                .key(adType)
                                .value(quartileName(playedDuration, maxDuration))
                                .addToKvStore(
                                    context.getString(AppStrings.AdMeasureKey),
                                    "${playedDuration.toInt()}/${maxDuration.toInt()}"
                                )
                                .build()
                        )
                    }
                } else {
                    // Skipped ads make the counts differ, and then the break is not reported at
                    // all from this branch.
                    if (completedAds == totalAds) {
                        getEventRepository().onEvent(
                            com.dalrera.android.services.common.api.data.Event.newBuilder()
                                .type(kpiPrefix + context.getString(AppStrings.AdBreakEnd))
                                .key(adType)
                                .value(
                                    context.getString(
                                        AppStrings.AdCountFormat,
                                        completedAds.toString(),
                                        totalAds.toString()
                                    )
                                )
                                .build()
                        )
                        getEventRepository().onEvent(
                            com.dalrera.android.services.common.api.data.Event.newBuilder()
                                .type(kpiPrefix + context.getString(AppStrings.AdVideoProgress))
                                .key(adType)
                                .value(context.getString(AppStrings.AdBreakCompleted))
                                .build()
                        )
                    }
                }
                getEventRepository().onEvent(
                    com.dalrera.android.services.common.api.data.Event.newBuilder()
                        .type(kpiPrefix + context.getString(AppStrings.AdBuffering))
                        .key(adType)
                        .value(
                            when {
                                // At or below 10,000 ms the bucket is in whole seconds: 3,400 ms
                                // gives "<4" and exactly 10,000 gives "<11". Above that, the
                                // bucket is in tens of seconds: 25,000 ms gives "<3".
                                bufferingMs > 10_000L -> "<${floor(bufferingMs / 10_000.0).toInt() + 1}"
                                else -> "<${floor(bufferingMs / 1_000.0).toInt() + 1}"
                            }
                        )
                        .build()
                )
            }
        }
        // Runs even when nothing was sent, so a second call finds totalAds at 0 and does nothing.
        resetState()
    }

    /**
     * Clears only the per-break counters. adType, timeOffset, pauseStartTime, contentResumeTime,
     * breakReported and quartileElapsedMs survive, and startAdBreak or endSession handles them.
     */
    private fun resetState() {
        totalAds = 0
        maxDuration = 0.0
        completedAds = 0
        playedDuration = 0.0
        bufferStartTime = -1
        bufferingMs = 0
        adId = null
        contentPlaying = true
        progressReported = false
    }

    /**
     * Reports break-start latency, and for a preroll-type break also the content latency. A null
     * timeout sends nothing, but the break is still marked as reported at the end. The local
     * adType shadows the field and depends only on isAvertissement.
     */
    private fun reportAdStart(isAvertissement: Boolean) {
        val timeoutMs = getAdBreakLatencyTimeOutMs(contentId.orEmpty())
        timeoutMs?.let {
            val adType = context.getString(
                if (isAvertissement) AppStrings.MIDROLL
                else AppStrings.PREROLL
            )
            val adLatency = getElapsedMs(isAvertissement)
            // While content is playing, the latency is always ok and bucketed by
            // StartLatencyFormat. During a break it is compared with the timeout: with a timeout
            // of 2,000, a latency of 2,350 is reported as a timeout.
            if (contentPlaying) {
                val type = kpiPrefix + context.getString(AppStrings.AdBreakLatency) + adType
                val category =
                    context.getString(AppStrings.StartLatencyFormat, CountBucketer.bucket(adLatency, 100L))
                getEventRepository().onEvent(
                    com.dalrera.android.services.common.api.data.Event.newBuilder()
                        .type(type)
                        .key(context.getString(AppStrings.AdStatusOk))
                        .value(category)
                        .addToKvStore(
                            context.getString(AppStrings.AdMeasureKey),
                            adLatency.toString()
                        )
                        .build()
                )
                breakReported = true
            } else {
                val type = kpiPrefix + context.getString(AppStrings.AdBreakLatency) + adType
                val status =
                    if (adLatency <= it) AppStrings.AdStatusOk else AppStrings.AdStatusTimeout
                getEventRepository().onEvent(
                    com.dalrera.android.services.common.api.data.Event.newBuilder()
                        .type(type)
                        .key(context.getString(status))
                        .value(
                            context.getString(
                                AppStrings.LatencyFormat,
                                CountBucketer.bucket(adLatency, 100L)
                            )
                        )
                        .addToKvStore(
                            context.getString(AppStrings.AdMeasureKey),
                            adLatency.toString()
                        )
                        .build()
                )
            }

            // Content latency is measured only when isAvertissement is false, and it is compared
            // with the same timeout.
            if (!isAvertissement) {
                val typeContent =
                    kpiPrefix + context.getString(AppStrings.ContentLatency)
                val contentTime = getContentTimeMs()
                val statusContent = if (contentTime <= it) AppStrings.AdStatusOk else AppStrings.AdStatusTimeout
                getEventRepository().onEvent(
                    com.dalrera.android.services.common.api.data.Event.newBuilder()
                        .type(typeContent)
                        .key(context.getString(statusContent))
                        .value(
                            context.getString(
                                AppStrings.LatencyFormat,
                                CountBucketer.bucket(contentTime, 100L)
                            )
                        )
                        .addToKvStore(
                            context.getString(AppStrings.AdMeasureKey),
                            contentTime.toString()
                        )
                        .build()
                )
            }
        }
        // Set outside the timeout check, so a missing timeout also suppresses later attempts in
        // this break.
        breakReported = true
    }

    /**
     * Public, so the player can also start the buffering clock; it does nothing while the clock is
     * already running.
     */
    fun startBuffering() {
        if (bufferStartTime < 0) bufferStartTime = System.currentTimeMillis()
    }

    /**
     * A stop without a running clock adds nothing.
     */
    private fun stopBuffering() {
        if (bufferStartTime > 0) {
            bufferingMs += System.currentTimeMillis() - bufferStartTime
            bufferStartTime = -1
        }
    }

    /**
     * Time since markContentStart plus the content position. Example: marked 800 ms ago with
     * position 0 gives 800. Without a mark, only the position is counted.
     */
    private fun getContentTimeMs(): Long {
        val pauseMs = if (contentPauseTime > 0) System.currentTimeMillis() - contentPauseTime else 0L
        return pauseMs + contentPositionMs
    }

    /**
     * Opens a break. A null pod offset gives "type_unknown", 0.0 gives preroll and any other value
     * midroll. The break clock starts at the current time for getElapsedMs.
     */
    private fun startAdBreak(adEvent: AdEvent) {
        progressReported = false
        contentPlaying = false
        val adPosition = adEvent.ad?.adPodInfo?.timeOffset
        adType = when {
            adPosition == null -> "type_unknown"
            adPosition == 0.0 -> context.getString(AppStrings.PREROLL)
            else -> context.getString(AppStrings.MIDROLL)
        }
        timeOffset = adEvent.ad?.adPodInfo?.timeOffset
        totalAds = adEvent.ad?.adPodInfo?.totalAds ?: 0
        maxDuration = adEvent.ad?.adPodInfo?.maxDuration ?: 0.0
        completedAds = 0
        playedDuration = 0.0
        pauseStartTime = System.currentTimeMillis()
    }

    /**
     * Stamps the start of the wait that getContentTimeMs measures for content latency.
     */
    fun markContentStart() {
        contentPauseTime = System.currentTimeMillis()
    }

    /**
     * Resets the session inputs, including the break list, so setAdBreaks must be called after
     * this.
     */
    fun startSession(contentId: String?, kpiPrefix: String) {
        this.contentId = contentId
        this.kpiPrefix = kpiPrefix
        this.adBreaks = emptyList()
        this.contentPositionMs = 0
        this.contentPauseTime = 0
    }

    fun endSession() {
        // A break still open with a known maximum duration is flushed through the detailed summary
        // branch, because contentPlaying is still false here.
        if (this.maxDuration > 0.0 && !this.contentPlaying) {
            sendBreakSummary()
        }
        resetState()
        // Clears the break fields that resetState keeps, so the next session starts with no label,
        // offset or resume time.
        this.adType = ""
        this.timeOffset = null
        this.pauseStartTime = 0L
        this.contentResumeTime = 0L
        this.breakReported = false
    }

    fun setAdBreaks(parsedAdBreaks: List<AdBreaker>) {
        // Replaces the list that sendBreakSummary searches by offset.
        this.adBreaks = parsedAdBreaks
    }

    /**
     * Stored as is and added into both elapsed-time calculations.
     */
    fun setContentPosition(x: Long) {
        this.contentPositionMs = x
    }

    companion object {
        private val log: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(AdEventTracker::class.java)
    }
}
