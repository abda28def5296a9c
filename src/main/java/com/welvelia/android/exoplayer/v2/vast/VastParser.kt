/*
 * Turns a VAST XML response string into a VastResult and reports analytics events about it to a
 * ReportListener. parse2 drives the flow: it creates a pull parser, and parseVast walks every
 * event, handing AdBreak elements to parseAdBreak (which hands Ad elements to parseAd) and Error
 * elements to parseError. The breaks are then sorted by offset, and reportVast sends one summary
 * event plus per-break and per-ad events. Each nested parser advances the shared XmlPullParser up
 * to its own closing tag, so the caller resumes after that element. Exceptions that reach parse2
 * become a single parsing-exception event.
 */
package com.welvelia.android.exoplayer.v2.vast

import android.content.Context
import android.util.Xml
import maagic.ApiVersion
import com.dalrera.android.services.common.api.data.Event
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import monitor.CountBucketer
import org.xmlpull.v1.XmlPullParser
import player.R
import app.config2.ReportListener
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object VastParser {

    /**
     * Orders breaks by start position in seconds: a start break counts as 0 and any other uses its
     * timeOffset parsed as HH:mm:ss. Because compareValues ranks null below every value, a break
     * whose offset cannot be parsed sorts ahead of even the start breaks; e.g. offsets "00:10:00",
     * "bad" and a start break sort as "bad", start, "00:10:00".
     */
    class OffsetComparator : Comparator<AdBreaker> {

        /**
         * Comparator de position de [AdBreak] basé sur le [AdBreak.timeOffset]
         */
        override fun compare(breakStart: AdBreaker, breakEnd: AdBreaker): Int {
            val startAdPosition: Int?
            val endAdPosition: Int?

            startAdPosition = if (breakStart.isStart) {
                0
            } else {
                breakStart.timeOffset.parseDuration()
            }

            endAdPosition = if (breakEnd.isStart) {
                0
            } else {
                breakEnd.timeOffset.parseDuration()
            }

            return compareValues(startAdPosition, endAdPosition)
        }

    }

    private val LOGGER: Logger = LoggerFactory.getLogger(VastParser::class.java)

    /**
     * Construit l'adresse de base de l'endpoint API des publicités
     *
     * @param context Contexte applicatif
     * @param loaderConfig configuration du loader
     *
     * @return une adresse
     */
    private fun buildBaseUrl(context: Context, loaderConfig: AdLoaderConfig): String {
        // Concatenates two string resources: the endpoint root chosen by maagicEndPointMode and
        // the API version path chosen by maagicVersion. Both when expressions have no else branch,
        // so a new constant in either enum needs a branch here for this to compile.
        return "${context.getString(when (loaderConfig.maagicEndPointMode) {
            Environment2.PREPROD -> R.string.app_vast_loader_endpoint_root_preprod
            Environment2.PROD -> R.string.app_vast_loader_endpoint_root_prod
            Environment2.LEGACY_PROD -> R.string.app_vast_loader_endpoint_root_legacy
        })}${context.getString(when (loaderConfig.maagicVersion) {
            ApiVersion.V1 -> R.string.app_vast_loader_endpoint_apiversion_v1
            ApiVersion.V2 -> R.string.app_vast_loader_endpoint_apiversion_v2
        })}"
    }

    /**
     * Expects the parser on the Ad start tag and leaves it on the matching end tag. Only Duration
     * children are read and every other event is skipped; a later Duration overwrites an earlier
     * one, and a Duration that parseDuration cannot read gives a null duration rather than a
     * failure.
     */
    private fun parseAd(parser: XmlPullParser): Ad {
        val eventHeader = parser.name
        var adDuration: Int? = null

        try {
            // A missing id or sequence attribute throws on this non-null assignment. The catch
            // then yields an Ad with empty id and sequence instead of failing the whole break.
            val id: String = parser.getAttributeValue(null, "id")
            val sequenceStr: String = parser.getAttributeValue(null, "sequence")

            // parser.next() advances before the test, so the opening tag is never re-examined; the
            // loop stops at the first end tag carrying the same name as the opening element.
            while (!(parser.next() == XmlPullParser.END_TAG && parser.name == eventHeader)) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "Duration") {
                    adDuration = readText(parser).parseDuration()
                }
            }

            return Ad(
                id,
                sequenceStr,
                adDuration
            )
        } catch (ex: Exception) {
            // Any exception lands here, whether from a missing attribute or from the XML stream
            // inside the loop; the parser is left wherever it stopped and the calling loop
            // continues from that point.
            return Ad(
                "",
                "",
                null
            )
        }
    }

    /**
     * Expects the parser on an AdBreak start tag and returns once it reaches the AdBreak end tag,
     * collecting each Ad child in document order. Unlike parseAd, nothing here is caught, so a
     * failure propagates to parse2.
     */
    private fun parseAdBreak(parser: XmlPullParser): AdBreaker {
        val adList = ArrayList<Ad>()

        // A missing timeOffset attribute throws on this non-null assignment, which aborts the
        // whole parse, so parse2 reports a parsing exception and returns null.
        val adBreakTimeOffSet: String = parser.getAttributeValue(null, "timeOffset")

        while (!(parser.next() == XmlPullParser.END_TAG && parser.name == "AdBreak")) {
            // Text and end-tag events also reach this when; only an Ad start tag, in either letter
            // case, is dispatched, and parseAd consumes through its own end tag.
            when (parser.name) {
                "Ad", "ad" -> if (parser.eventType == XmlPullParser.START_TAG) adList.add(parseAd(parser))
                else -> { /* NO Ops */ }
            }
        }

        return AdBreaker(adBreakTimeOffSet, adList)
    }

    /**
     * Reads the userError, internalError and errorDetails children of an Error element, stopping
     * at the element's end tag. An error is kept only when userError is present; the other two
     * default to an empty string, and any exception while reading drops the error by returning
     * null.
     */
    private fun parseError(parser: XmlPullParser): VastError? {
        val eventHeader = parser.name

        var userError: String? = null
        var internalError: String? = null
        var errorDetails: String? = null

        try {
            while (!(parser.next() == XmlPullParser.END_TAG && parser.name == eventHeader)) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "errorDetails" ->
                            errorDetails = readText(parser)
                        "userError" ->
                            userError = readText(parser)
                        "internalError" ->
                            internalError = readText(parser)
                    }
                }
            }

            // E.g. an Error with only errorDetails "timeout" yields null, while one with userError
            // "x" and nothing else yields VastError("x", "", "").
            return userError?.let {
                VastError(it, internalError ?: "", errorDetails ?: "")
            }
        } catch (ex: Exception) { /* NO OPS */
        }

        return null
    }

    /**
     * Expects the parser on a start tag. When the next event is text, that text is returned and
     * nextTag moves onto the closing tag; for an empty element the next event is already the end
     * tag, so "" is returned and the parser sits on that end tag.
     */
    private fun readText(parser: XmlPullParser): String {
        var result = ""
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.text
            parser.nextTag()
        }
        return result
    }

    private fun parseVast(vastResponse: String, parser: XmlPullParser): VastResult {
        val adBreakList = ArrayList<AdBreaker>()
        val errorList = ArrayList<VastError>()

        // Event "Next" permettant de récupèrer le prochain évènement (nécessaire au démarrage du parcours du fichier VAST)
        if (parser.next() != XmlPullParser.END_DOCUMENT) {

            // Event "NextTag" permettant de récupèrer le prochain élément de la vue actualle
            parser.nextTag()

            // The do-while checks the current event before advancing, so the tag reached by
            // nextTag is examined too. Because the loop scans every event to the end of the
            // document, AdBreak elements and Error elements not inside an AdBreak are picked up at
            // any depth.
            do {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "AdBreak" ->
                            adBreakList.add(parseAdBreak(parser))
                        "Error", "error" ->
                            parseError(parser)?.let { errorList.add(it) }
                    }
                }
            } while (parser.next() != XmlPullParser.END_DOCUMENT)
        }

        // sortedWith is stable, so breaks with equal offsets, such as several start breaks, keep
        // their document order.
        return VastResult(vastResponse, adBreakList.sortedWith(OffsetComparator()), errorList)
    }

    /**
     * Sends three summary events for one break (ad count, bucketed total duration, and a generic
     * ad event), then one explicitly reported duration event per ad. adBreakPlacement is the key
     * of the prefixed events and is formatted into the generic event's value.
     */
    private fun reportAdBreak(
        context: Context,
        repository: ReportListener,
        eventPrefix: String,
        eventKeyBase: String?,
        adBreakPlacement: String,
        adBreak: AdBreaker
    ) {
        val adCount = adBreak.ads.size
        // Missing durations count as 0; e.g. ads of 15, null and 20 seconds give 35.0.
        val totalDuration = adBreak.ads.map { it.durationSec }
            .fold(0.0) { acc, value ->
                acc + (value ?: 0)
            }

        // A missing or zero duration marks the total as incomplete by putting "missing_value:>"
        // before the bucketed total, so 15, null, 20 sends that prefix followed by the bucket of
        // 35.0 with step 5.0.
        val eventKeyBucketedDuration = if (adBreak.ads.any { it.durationSec == null || it.durationSec == 0 }) {
            "missing_value:>${CountBucketer.bucket(totalDuration, 5.0)}"
        } else {
            CountBucketer.bucket(totalDuration, 5.0)
        }

        // Only breaks that are not start breaks carry their timeOffset as an extra key-value
        // entry; start breaks pass null to kvStore.
        val kvReport = if (!adBreak.isStart) {
            hashMapOf(
                context.getString(R.string.app_event_key_timeoffset) to adBreak.timeOffset
            )
        } else {
            null
        }

        // Nombre de publicitès
        Event.newBuilder()
            .type("${eventPrefix}${context.getString(R.string.app_event_type_adbreak_count)}")
            .key(adBreakPlacement)
            .value(adCount.toString())
            .kvStore(kvReport)
            .build()
            .let { event ->
                repository.onEvent(event)
            }

        // Durée totale des publicitès
        Event.newBuilder()
            .type("${eventPrefix}${context.getString(R.string.app_event_type_adbreak_duration)}")
            .key(adBreakPlacement)
            .value(eventKeyBucketedDuration)
            .kvStore(kvReport)
            .build()
            .let { event ->
                repository.onEvent(event)
            }

        // Infos des publicitès
        Event.newBuilder()
            .type(context.getString(R.string.app_event_type_ad))
            .key(eventKeyBase ?: context.getString(R.string.app_event_key_ad))
            .value(context.getString(R.string.app_event_value_adbreak, adBreakPlacement, adCount))
            .kvStore(kvReport)
            .build()
            .let { repository.onEvent(it) }

        // Durée de chaque publicitès
        adBreak.ads.forEach {
            Event.newBuilder()
                .type("${eventPrefix}${context.getString(R.string.app_event_type_ad_duration)}")
                .key(adBreakPlacement)
                .value(context.getString(R.string.app_event_value_adbreak_string,
                    when (val duration = it.durationSec) {
                        // Null durations show as "?", durations below 5 seconds (including 0) are
                        // sent as they are, and longer ones go through CountBucketer with step
                        // 5.0.
                        null -> "?"
                        else -> {
                            if (duration < 5) duration else {
                                CountBucketer.bucket(duration.toDouble(), 5.0)
                            }
                        }
                    }
                ))
                .setExplicitReport(true)
                .build().let {
                    repository.onEvent(it)
                }
        }
    }

    /**
     * Chooses one of three outcomes: ad breaks present, no breaks but at least one VAST error, or
     * neither. Errors are reported only when the response has no ad breaks, and then only the
     * first one.
     */
    private fun reportVast(
        context: Context,
        loaderConfig: AdLoaderConfig,
        repository: ReportListener,
        eventPrefix: String,
        eventKeyBase: String?,
        vast: VastResult
    ) {

        // The event type is formatted from the prefix followed by the endpoint address from
        // buildBaseUrl.
        val basicEventType = context.getString(R.string.app_event_type_vast, "$eventPrefix${buildBaseUrl(context, loaderConfig)}")
        val preRolls = vast.adBreaks.count { it.isStart }

        when {
            // Des publicitès à jouer
            vast.adBreaks.isNotEmpty() -> {
                // Maps each break's offset, or "0" for a start break, to its ad durations joined
                // with "+", where a null duration prints as "null"; e.g. a start break with 15 and
                // null gives "0" to "15+null". Breaks sharing a key overwrite each other, so with
                // several start breaks only the last one's entry remains.
                val kv = hashMapOf<String, String>().apply {
                    vast.adBreaks.forEach { vastAdBreak ->
                        val key = when (vastAdBreak.isStart) {
                            true -> "0"
                            else -> vastAdBreak.timeOffset
                        }
                        put(key, vastAdBreak.ads.map { it.durationSec }.joinToString("+"))
                    }
                }

                // The value is formatted from the start-break count and the remaining break count;
                // e.g. three breaks of which one is a start break give 1 and 2.
                Event.newBuilder()
                    .type(basicEventType)
                    .key(
                        if (eventKeyBase.isNullOrEmpty()) {
                            context.getString(R.string.app_event_value_ok)
                        } else {
                            eventKeyBase
                        }
                    )
                    .value(
                        context.getString(
                            R.string.app_event_value_vast_string,
                            preRolls,
                            vast.adBreaks.size - preRolls
                        )
                    )
                    .kvStore(kv).build().let { event ->
                        repository.onEvent(event)
                    }

                val adBreakStartReport = context.getString(R.string.app_report_adbreak_start)
                val adBreakEndReport = context.getString(R.string.app_report_adbreak_end)

                // Every break that is not a start break gets the end report label, whatever its
                // offset.
                vast.adBreaks.forEach { adBreak ->
                    reportAdBreak(
                        context,
                        repository,
                        eventPrefix,
                        eventKeyBase,
                        if (adBreak.isStart) {
                            adBreakStartReport
                        } else {
                            adBreakEndReport
                        },
                        adBreak
                    )
                }
            }

            // Aucune publicité mais le réseau à remonté une erreur VAST
            vast.errors.isNotEmpty() -> {
                // This branch runs only when adBreaks is empty, so the counts formatted into the
                // value are always 0 and 0.
                vast.errors.first().let { error ->
                    Event.newBuilder()
                        .type(basicEventType)
                        .key(
                            context.getString(
                                R.string.app_event_value_vast_error_string,
                                error.errorDetails.let {
                                    // An empty errorDetails is replaced by a dedicated placeholder
                                    // string before the key is formatted.
                                    if (it.isEmpty()) context.getString(R.string.app_event_value_vast_error_string_empty) else it
                                }
                            )
                        )
                        .value(
                            context.getString(
                                R.string.app_event_value_vast_string,
                                preRolls,
                                vast.adBreaks.size - preRolls
                            )
                        ).apply {
                            // An empty text adds no entry; a missing internalError element also
                            // ends up empty, because parseError defaults it to "".
                            if (error.userError.isNotEmpty()) {
                                addToKvStore(
                                    context.getString(R.string.app_event_key_user_error),
                                    error.userError)
                            }
                            if (error.internalError.isNotEmpty()) {
                                addToKvStore(
                                    context.getString(R.string.app_event_key_internal_error),
                                    error.internalError)
                            }
                        }
                        .build().let { event ->
                            repository.onEvent(event)
                        }
                }
            }

            // Aucune publicité mais pas d'erreur VAST remontée
            else -> {
                // Same type and key rules as the first branch, but with no key-value store and
                // counts fixed at 0 and 0.
                Event.newBuilder()
                    .type(
                            context.getString(
                                    R.string.app_event_type_vast,
                                "${eventPrefix}${buildBaseUrl(
                                        context,
                                        loaderConfig
                                    )}"
                            )
                    )
                    .key(
                            if (eventKeyBase.isNullOrEmpty()) {
                                    context.getString(R.string.app_event_value_ok)
                            } else {
                                eventKeyBase
                            }
                    )
                    .value(
                            context.getString(
                                    R.string.app_event_value_vast_string,
                                0,
                                0
                                    )
                            )
                    .build().let { event ->
                        repository.onEvent(event)
                    }
            }
        }
    }

    /**
     * Reads an HH:mm:ss string as whole seconds, e.g. "00:01:30" gives 90, or returns null if
     * parsing throws. SimpleDateFormat is lenient by default and parse ignores text after the
     * pattern, so "00:00:90" also gives 90 and "00:00:15.000" gives 15. The fields are read back
     * through a Calendar in the same default time zone, and HOUR_OF_DAY wraps past 23, so
     * "25:00:00" gives 3600.
     */
    fun String.parseDuration(): Int? =
        try {
            val length = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse(this)?.let {

                Calendar.getInstance().apply {
                    timeInMillis = it.time
                }.let { cal ->
                    (cal.get(Calendar.HOUR_OF_DAY) * 3600) +
                            (cal.get(Calendar.MINUTE) * 60) +
                            (cal.get(Calendar.SECOND))
                }

            }
            length
        } catch (ex: Exception) {
            null
        }

    /**
     * Parses responseString, reports it, and returns the result. Exceptions from parsing or
     * reporting are caught and turned into one event: if the failure came from parsing, the return
     * is null, but if it came from reportVast, the parsed result is still returned.
     */
    fun parse2(
        context: Context,
        adLoaderConfig: AdLoaderConfig,
        kpiPrefix: String,
        eventKeyBase: String?,
        eventRepository: ReportListener,
        responseString: String
    ): VastResult? {

        System.currentTimeMillis()
        var vastResult: VastResult? = null

        try {
            val parser = Xml.newPullParser().apply {
                setInput(StringReader(responseString))
            }
            vastResult = parseVast(responseString, parser)

            reportVast(
                context,
                adLoaderConfig,
                eventRepository,
                kpiPrefix,
                eventKeyBase,
                vastResult)
        } catch (ex: Exception) {

            // The exception event puts the exception's simple class name in the key and
            // eventKeyBase, or the OK string when that is null or empty, in the value. It also
            // adds the exception message when there is one.
            Event.newBuilder()
                .type(
                    context.getString(
                        R.string.app_event_type_vast,
                        "${kpiPrefix}${buildBaseUrl(
                            context,
                            adLoaderConfig
                        )}"
                    )
                )
                .key(
                    context.getString(
                        R.string.app_event_value_vast_parsing_exception,
                        ex.javaClass.simpleName
                    )
                )
                .value(
                    if (eventKeyBase.isNullOrEmpty()) {
                        context.getString(R.string.app_event_value_ok)
                    } else {
                        eventKeyBase
                    }
                ).apply {
                    ex.message?.let {
                        addToKvStore(
                            context.getString(R.string.app_event_key_exception_message),
                            it
                        )
                    }
                }
                .build().let { event ->
                    eventRepository.onEvent(event)
                }

        }

        return vastResult
    }

}
