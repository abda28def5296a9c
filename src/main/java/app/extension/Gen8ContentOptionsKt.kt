package app.extension

import android.content.Context
import app.base.ResourceIds
import app.core.DateUtils
import app.product.Gen8ContentOptions
import app.vod.offer.ContentOptionGroup
import java.text.SimpleDateFormat
import java.util.Locale
import replay.model.ContentOptionReplay

private val log: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger("Gen8ContentOptionsExtension")

/**
 * Returns the duration label for the content options.
 *
 * Only applies when there is a single option:
 *   - Replay option → endDate of the first offer
 *   - Group option → latest rentingEndDate of the first pack offer and the first vod offer
 *
 * Returns null if no relevant end date information is available.
 */
fun Gen8ContentOptions.getOptionLabel(context: Context): String? {

    // No options, or several, give null; a label is produced only for exactly one option.
    return if (options.size == 1) {
        val option = options.first()
        if (option is ContentOptionReplay) {
            if (option.offers.isNotEmpty()) {
                // Only the first replay offer's end date is used.
                formatDuration(context, option.offers.first().endDate)
            } else {
                null
            }
        } else if (option is ContentOptionGroup) {
            val end1 = if (option.packOffers.isNotEmpty()) {
                option.packOffers.first().rentingEndDate
            } else {
                null
            }
            val end2 = if (option.vodOffers.isNotEmpty()) {
                option.vodOffers.first().rentingEndDate
            } else {
                null
            }
            // With both dates the later one wins; with one date that one is used; with neither the
            // result is null.
            val finalEnd = if (end1 != null && end2 != null) {
                maxOf(end1, end2)
            } else end1 ?: end2
            finalEnd?.let { formatDuration(context, it) }
        } else null
    } else null
}

/**
 * Returns the formatted diffusion date label for a single replay option.
 * Returns null if the option is not a replay or has no diffusion date.
 */
fun Gen8ContentOptions.getStartTimeLabel(context: Context): String? {
    // Same single-option rule as getOptionLabel. Any type other than a replay option, or a missing
    // diffusion date, gives null.
    if (options.size != 1) return null
    val option = options.first()
    if (option !is ContentOptionReplay) return null
    val diffusionDate = option.diffusionDate ?: return null

    // Today and yesterday get a time-only label. Older or future dates use the localized date
    // pattern.
    return if (diffusionDate.isToday()) {
        context.getString(ResourceIds.diffusionTodayFormat, SimpleDateFormat("HH:mm", Locale.getDefault()).format(diffusionDate))
    } else if (diffusionDate.isYesterday()) {
        context.getString(ResourceIds.diffusionYesterdayFormat, SimpleDateFormat("HH:mm", Locale.getDefault()).format(diffusionDate))
    } else {
        context.getString(ResourceIds.diffusionDateFormat, SimpleDateFormat(context.getString(ResourceIds.diffusionDatePattern), Locale.getDefault()).format(diffusionDate))
    }
}

/**
 * Returns the localized label describing the time remaining before a rental expires.
 *
 * For each [ContentOptionGroup] of [Gen8ContentOptions.options]:
 *  - It first selects the VOD offer that is rented (`isSimpleRented` or `isInPack`).
 *  - If none is found or it has no end date, it looks for a pack offer currently rented (`inRent` or `inPackRented`).
 * The first end date found is used. If there is none, the function returns an empty string.
 * Otherwise, it computes the remaining time (hours) until the end date using [DateUtils.hoursUntil], and
 * returns one of:
 *  - the remaining days, from 48 hours on
 *  - the remaining hours, from 3 to 47 hours
 *  - the end time, below 3 hours
 */
fun Gen8ContentOptions.getTimeLeftLabel(context: Context): String {
    val groups = options.filterIsInstance<ContentOptionGroup>()
    // Within a group, a rented VOD offer's end date comes before a rented pack offer's. The first
    // group that yields a date wins, and later groups are ignored.
    val endDate = groups
        .mapNotNull { group ->
            group.vodOffers.firstOrNull { it.isSimpleRented || it.isInPack }?.endDate
                ?: group.packOffers.firstOrNull { it.inRent || it.inPackRented }?.endDate
        }.firstOrNull()
    if (endDate != null) {
        val hours = with(DateUtils) { endDate.hoursUntil() }
        return when {
            // Days are truncated, so 71 hours gives 2 days. Any value under 3, including negative
            // ones, falls to the end-time label.
            hours >= 48 -> context.resources.getString(ResourceIds.timeLeftDays, hours / 24)
            hours in 3..47 -> context.resources.getString(ResourceIds.timeLeftHours, hours)
            else -> context.resources.getString(ResourceIds.timeLeftEndTime, DateUtils.formatTime12h(context, endDate))
        }
    }
    // Without a rented offer the result is an empty string, not null.
    return ""
}

/**
 * Returns true if the content was diffused at most 36 hours ago (aired "recently").
 */
fun Gen8ContentOptions.isRecentlyStarted(): Boolean {
    if (options.size != 1) return false
    val option = options.first()
    if (option !is ContentOptionReplay) return false
    val diffusionDate = option.diffusionDate ?: return false
    // 36 h is 129600000 ms. A future diffusion date gives a negative difference, so it also counts
    // as recent.
    return (System.currentTimeMillis() - diffusionDate) <= 36 * 60 * 60 * 1000L
}
