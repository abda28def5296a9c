/*
 * Produces the texts and the image shown for a playable item's offer, chosen by its playable
 * context: a title, a pack id and an image URL. Titles based on an availability end date are
 * bucketed by the hours left into a day count, an hour count or a clock time, and give null when
 * the end is more than 30 days away.
 */
package app.extension

import android.content.Context
import app.base.LinePlurals
import app.base.ResourceIds
import app.browse.ImageFormat
import app.browse.TileSize
import app.core.DateUtils
import app.product.PlayableContext
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem

fun PlayableItem.getItemTitle(context: Context): String? {
    when (this.playableContext) {
        // Replay titles need both an end date and a channel; if either is missing, the function
        // falls through to the final null.
        PlayableContext.REPLAY -> {
            if (this.availabilityEndDate != null && this.channel != null) {
                return formatPricedDuration(context, this.availabilityEndDate!!, this.channel!!.title)
            }
        }
        PlayableContext.SVOD -> {
            val store = this.store
            if (store != null) {
                return context.getString(ResourceIds.playable_svod_in_store, store.name)
            }
        }
        PlayableContext.LIVE -> {
            val channel = this.channel
            if (channel != null) {
                return context.getString(ResourceIds.playable_live_on_channel, channel.title)
            }
        }
        else -> {
            val endDate = this.availabilityEndDate
            if (endDate != null) {
                return this.store?.let { formatPricedDuration(context, endDate, it.name) }
            }
            return context.getString(ResourceIds.playable_no_end_date)
        }
    }
    return null
}

fun PlayableItem.getPackOfferTitle(): String? {
    if (this.playableContext == PlayableContext.PACK) {
        // Returns the first offer whose packId is neither null nor empty; non-pack items and
        // offers without one give null.
        val packId = this.option?.playableItemOptionOffers?.firstOrNull { !it.packId.isNullOrEmpty() }?.packId
        if (packId != null) {
            return packId
        }
    }
    return null
}

fun PlayableItem.getItemImageUrl(context: Context): String? {
    return when (this.playableContext) {
        // Store-backed contexts use the store's images as small 1:1 tiles, live uses the channel
        // logo, and all other contexts get no image.
        PlayableContext.REPLAY,
        PlayableContext.SVOD,
        PlayableContext.VOD,
        PlayableContext.PACK ->
            this.store?.images?.let {
                ImageUtils.getImageUrl(
                    it,
                    context,
                    ImageFormat.FORMAT_1_1,
                    TileSize.SMALL
                )
            }

        PlayableContext.LIVE -> this.channel?.logoUrl
        else ->  null
    }
}

fun formatDuration(context: Context, epochSecond: Long): String? {
    // The hours left until the given epoch second come from DateUtils, and the buckets below are
    // checked in order.
    val hoursUntilEpochSecond = with(DateUtils) { epochSecond.hoursUntil() }
    return when {
        // An end more than 720 hours (30 days) away shows nothing.
        hoursUntilEpochSecond > 24 * 30 -> {
            null
        }
        // From 48 to 720 hours the count is whole days, truncated; for example, 100 hours gives 4
        // days and exactly 720 gives 30.
        hoursUntilEpochSecond >= 24 * 2 -> {
            val days = hoursUntilEpochSecond / 24
            context.resources.getString(
                ResourceIds.availability_days_left,
                days
            )
        }
        // Because 48 hours and more were caught above, this branch covers 3 to 47 hours; for
        // example, 30 hours shows 30.
        hoursUntilEpochSecond in 3..47 -> {
            context.resources.getString(
                ResourceIds.availability_hours_left,
                hoursUntilEpochSecond
            )
        }
        else -> {
            context.resources.getString(
                ResourceIds.availability_until_time,
                DateUtils.formatTime12h(context, epochSecond)
            )
        }
    }
}

/**
 * Uses the same buckets as formatDuration, but plural resources choose the wording by count, and
 * the store or channel name is passed as an extra format argument; for example, 100 hours gives
 * the 4-days plural with the name.
 */
private fun formatPricedDuration(context: Context, epochSecond: Long, name: String?): String? {
    val hoursUntilEpochSecond = with(DateUtils) { epochSecond.hoursUntil() }
    return when {
        hoursUntilEpochSecond > 24 * 30 -> {
            null
        }
        hoursUntilEpochSecond >= 24 * 2 -> {
            val days = hoursUntilEpochSecond / 24
            // The count is passed twice: once to choose the plural form and once as the format
            // argument.
            context.resources.getQuantityString(
                LinePlurals.availability_days_left_with_name,
                days,
                days,
                name
            )
        }
        hoursUntilEpochSecond in 3..47 -> {
            context.resources.getQuantityString(
                LinePlurals.availability_hours_left_with_name,
                hoursUntilEpochSecond,
                hoursUntilEpochSecond,
                name
            )
        }
        else -> {
            context.resources.getString(
                ResourceIds.availability_until_time_with_name,
                DateUtils.formatTime12h(context, epochSecond),
                name
            )
        }
    }
}
