/*
 * Formats millisecond timestamps and durations as text and tests which calendar day a timestamp
 * falls on, delegating day checks to Calendar extensions. Clock output uses the default locale and
 * time zone.
 */
package app.extension

import android.content.Context
import app.base.ResourceIds
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Formatter
import java.util.Locale
import kotlin.math.abs

fun Long.formatDuration(showSign: Boolean = false): String {
    val formatBuilder = StringBuilder()
    val formatter = Formatter(formatBuilder, Locale.getDefault())
    val prefix = if (showSign) {
        if (this >= 0) "+" else "-"
    } else {
        ""
    }
    // The sign is taken before abs, so -3725000 with showSign gives "-1:02:05", while 65000 gives
    // "01:05".
    val totalSeconds = abs(this) / 1000
    val seconds = totalSeconds % 60
    val minutes = (totalSeconds / 60) % 60
    val hours = totalSeconds / 3600

    formatBuilder.setLength(0)
    return if (hours > 0) {
        formatter.format("%s%d:%02d:%02d", prefix, hours, minutes, seconds).toString()
    } else {
        formatter.format("%s%02d:%02d", prefix, minutes, seconds).toString()
    }
}

fun Long.formatDays(context: Context): String {
    // Treats the value as seconds and truncates, so 172799 gives 1 day.
    return String.format(context.resources.getString(ResourceIds.daysFormat), (this / 86400).toInt())
}

fun Long.formatHours(context: Context): String {
    // Same truncation in hours, so 7199 gives 1.
    return String.format(context.resources.getString(ResourceIds.hoursFormat), (this / 3600).toInt())
}

/**
 * Both instants go on calendars in the default time zone before days are compared.
 */
fun Long.isSameDay(timeMs: Long): Boolean {
    val cal1 = Calendar.getInstance()
    cal1.timeInMillis = this
    val cal2 = Calendar.getInstance()
    cal2.timeInMillis = timeMs
    return cal1.isSameDay(cal2)
}

fun Long.isToday(): Boolean {
    val cal = Calendar.getInstance()
    cal.timeInMillis = this
    return cal.isToday()
}

fun Long.isYesterday(): Boolean {
    val cal = Calendar.getInstance()
    cal.timeInMillis = this
    return cal.isYesterday()
}

/**
 * Convertit un timestamp (millisecondes) en heure au format HH:mm
 */
fun Long.formatTime(): String {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    return SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.time)
}

/**
 * Convertit un timestamp (millisecondes) en heure au format HHhmm
 */
fun Long.formatTimeWithH(): String {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    // The quoted h is a literal, so 14:05 renders as 14h05.
    return SimpleDateFormat("HH'h'mm", Locale.getDefault()).format(calendar.time)
}
