package app.extension

import android.content.Context
import app.base.LinePlurals
import app.base.ResourceIds
import app.browse.VodContent
import app.core.DateUtils
import app.playback.state.RecordStatus
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.record.model.Record
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Renvoie la période de temps avant la suppression ou null si non applicable
 *
 * Par exemple dans 2 jours, il vous reste 10 heures, etc
 */
fun Record.getTimeBeforeStartLabel(context: Context): String? {

    // Le record risque d'être supprimé si :
    // Il est terminé O comme tout autre record (record conflicting, etc) ET
    // la date de suppression estimée du record a été calculé
    return if ((this.status == RecordStatus.TERMINATED || this.endTimestamp < System.currentTimeMillis()) && this.expireTimestamp != null) {
        // Détermine le nombre de jours, heures ou minutes restant avant la suppression du record de votre enregistreur.
        val timeEnd = this.expireTimestamp!!
        // Days and hours both come from the same minute count and are truncated. 1500 minutes
        // gives 1 day and 25 hours, so it is shown as 1 day.
        val minutesRemaining = with(DateUtils) { timeEnd.minutesUntil() }
        val daysRemaining = (minutesRemaining / 1440f).toInt()
        val hoursRemaining = (minutesRemaining / 60f).toInt()

        when {
            // Largest unit first, so the label only ever shows one unit.
            daysRemaining >= 1 -> {
                context.resources.getQuantityString(
                    LinePlurals.daysLeft,
                    daysRemaining,
                    daysRemaining
                )
            }
            hoursRemaining >= 1 -> {
                context.resources.getQuantityString(
                    LinePlurals.hoursLeft,
                    hoursRemaining,
                    hoursRemaining
                )
            }
            minutesRemaining >= 1 -> {
                context.resources.getQuantityString(
                    LinePlurals.minutesLeft,
                    minutesRemaining,
                    minutesRemaining
                )
            }
            else -> {
                // Under one minute, or after expiry, the label still says 1 minute instead of
                // showing zero or a negative value.
                context.resources.getQuantityString(
                    LinePlurals.minutesLeft,
                    1,
                    1
                )
            }
        }
    } else {
        // La suppression n'est pas applicable a ce streaming
        null
    }
}


/**
 * Construit l'horaire de streaming du record
 *
 * Par exemple :
 * Demain 14h-16h
 * ou
 * 12 Mars 14h-16h
 */
fun Record.getTimeRangeLabel(context: Context): String {

    // Données temporelles du streaming
    val cal = Calendar.getInstance()
    // Day comparisons and formatting use the device's default time zone.
    cal.timeInMillis = beginTimestamp

    // Construit la période de date du streaming (texte)
    val streamDate = StringBuilder()
        .apply {
            append(
                when {
                    // Today and tomorrow replace the date. Any other day, including yesterday,
                    // gets the formatted date.
                    cal.isToday() -> {
                        context.getString(ResourceIds.today)
                    }
                    cal.isTomorrow() -> {
                        context.getString(ResourceIds.tomorrow)
                    }
                    else -> {
                        SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                            .format(beginTimestamp)
                            .capitalize()
                    }
                }
            )
            // Separates the date text from the time range appended after it.
            append(' ')
        }.toString()

    // Both times use the HHhmm form, e.g. 14h05; the date text is prepended to the formatted
    // range.
    return context.getString(
        ResourceIds.timeRange,
        beginTimestamp.formatTimeWithH(),
        endTimestamp.formatTimeWithH())
        .run { streamDate + this }
}

/**
 * Converti le Record en VodContent
 */
fun Record.toRecordItem(channel: Channel?): VodContent {
    // Without a channel the channel fields are null and hasBonus is false.
    return VodContent(
        contentId = recordingId,
        contentTitle = title,
        vodContentPoster = epgId,
        vodContentGenre = channel?.serviceId,
        vodContentSubtitle = channel?.title,
        vodContentDescription = diffusionId,
        vodContentThumbnail = plurimediaId,
        vodContentIsPlayable = channel?.hasAffOnNpvr == true
    )
}
