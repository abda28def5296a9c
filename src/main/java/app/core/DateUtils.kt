package app.core

import android.content.Context
import android.text.format.DateFormat
import app.base.ResourceIds
import app.extension.isSameDay
import app.extension.isToday
import app.extension.isTomorrow
import java.sql.Date
import java.sql.Timestamp
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale

/**
 * Utility class for date and time formatting using localized string resources.
 */
object DateUtils {
    /**
     * LOG is never read in this object.
     */
    private val LOG = org.slf4j.LoggerFactory.getLogger(DateUtils::class.java)

    /**
     * Round-trips through Timestamp; the result holds the same epoch milliseconds as the receiver.
     */
    private fun Long.toDate(): Date = Date(Timestamp(this).time)

    /**
     * Formats timestamp as date only, using the localized date pattern.
     *
     * @param timestamp Timestamp in milliseconds since epoch
     * @return Formatted date string
     */
    fun formatDate(context: Context, timestamp: Long): String {
        // The calendar uses the device default time zone, so the formatted day follows the device
        // zone rather than UTC.
        val calendar = Calendar.getInstance().apply { setTimeInMillis(timestamp) }

        val dateFormat = context.getString(ResourceIds.date_slash_format)
        val formatted = DateFormat.format(dateFormat, calendar)
        return formatted.toString()
    }

    /**
     * Formats timestamp with relative day prefix (today / tomorrow) using localized resources.
     *
     * @param timestamp Timestamp in milliseconds since epoch
     * @return Formatted date string with relative/absolute date pattern
     */
    fun formatRelativeDate(context: Context, timestamp: Long): String {
        val calendar = Calendar.getInstance().apply { setTimeInMillis(timestamp) }

        // Date pattern used after the relative day prefix
        val datePattern = context.getString(ResourceIds.date_slash_format)

        // Today is checked before tomorrow. Only those two days get a prefix; every other day,
        // including yesterday, uses the short month pattern.
        val formatted = when {
            calendar.isToday() -> {
                // Lowercased with the default locale so the prefix reads mid-phrase before the
                // date.
                val prefix = context.getString(ResourceIds.date_today_prefix).lowercase(Locale.getDefault())
                "$prefix ${DateFormat.format(datePattern, calendar)}"
            }

            calendar.isTomorrow() -> {
                val prefix = context.getString(ResourceIds.date_tomorrow_prefix).lowercase(Locale.getDefault())
                "$prefix ${DateFormat.format(datePattern, calendar)}"
            }

            else -> DateFormat.format(
                context.getString(ResourceIds.date_short_month_slash), calendar
            ).toString()
        }
        return formatted
    }

    /**
     * Formats timestamp with relative day prefix and time using localized resources.
     * Examples: timestamp → "today at 23:40"
     *          timestamp+1day → "tomorrow at 23:40"
     * Other days use the localized full date pattern, with dots removed.
     */
    fun formatRelativeTime(
        context: Context, timestamp: Long
    ): String {
        val calendar = Calendar.getInstance().apply { setTimeInMillis(timestamp) }

        // Today and tomorrow always show the time as 24-hour "HH:mm" whatever the locale, e.g.
        // 23:40.
        val formatted = when {
            calendar.isToday() -> {
                val prefix = context.getString(ResourceIds.date_today_prefix).lowercase(Locale.getDefault())
                val atWord = context.getString(ResourceIds.date_at)
                "$prefix $atWord ${DateFormat.format("HH:mm", calendar)}"
            }

            calendar.isTomorrow() -> {
                val prefix = context.getString(ResourceIds.date_tomorrow_prefix).lowercase(Locale.getDefault())
                val atWord = context.getString(ResourceIds.date_at)
                "$prefix $atWord ${DateFormat.format("HH:mm", calendar)}"
            }

            else -> DateFormat.format(
                context.getString(ResourceIds.date_full_month_day_year),
                calendar
            ).toString().replace(".", "")
        }
        return formatted
    }

    /**
     * Formats timestamp using localized short date format with relative day prefix.
     *
     * @param context Context for accessing localized strings
     * @param timestamp Timestamp in milliseconds since epoch
     * @return Formatted date string with relative date pattern (today/tomorrow/month day[, year])
     */
    fun formatShortDate(
        context: Context,
        timestamp: Long
    ): String {
        val calendar = Calendar.getInstance().apply { setTimeInMillis(timestamp) }

        // Localized date pattern used after the relative day prefix
        val datePattern = context.getString(ResourceIds.date_short_month_day)
        // Unlike formatRelativeDate, the prefixed branches use a month-day pattern and the
        // fallback is lowercased as well as stripped of dots.
        val formatted = when {
            calendar.isToday() -> {
                val prefix = context.getString(ResourceIds.date_today_prefix).lowercase(Locale.getDefault())
                "$prefix ${DateFormat.format(datePattern, calendar)}"
            }

            calendar.isTomorrow() -> {
                val prefix = context.getString(ResourceIds.date_tomorrow_prefix).lowercase(Locale.getDefault())
                "$prefix ${DateFormat.format(datePattern, calendar)}"
            }

            else -> {
                // Other days: lowercase localized date, dots removed
                DateFormat.format(context.getString(ResourceIds.date_short_month_day_year), calendar)
                    .toString().lowercase(Locale.getDefault()).replace(".", "")
            }
        }
        return formatted
    }

    fun Long.hoursUntil(): Int {
        val nowDate = System.currentTimeMillis().toDate()
        val eventDate = this.toDate()
        // Integer division truncates toward zero: 90 minutes ahead gives 1 and 90 minutes past
        // gives -1. Past timestamps give negative values, and toInt wraps results outside the Int
        // range.
        return ((eventDate.time - nowDate.time) / 3600000).toInt()
    }

    fun Long.minutesUntil(): Int {
        val nowDate = System.currentTimeMillis().toDate()
        val eventDate = this.toDate()
        // Truncates toward zero like hoursUntil: 150 seconds ahead gives 2.
        return ((eventDate.time - nowDate.time) / 60000).toInt()
    }


    /**
     * Formats duration in seconds as a short string.
     * Examples: 3661 → "1h01"
     *          45 → "45s"
     *          150 → "2mn"
     *
     * @param totalSeconds Duration in seconds
     * @return Formatted duration string
     */
    fun formatDuration(totalSeconds: Long): String {
        val secondsPerHour = 60 * 60
        // Leftover seconds are dropped once there is at least a minute. 3661 gives hours 1 and
        // minutes 1, giving "1h01"; 3659 gives "1h".
        val hours = totalSeconds / secondsPerHour
        val minutes = (totalSeconds % secondsPerHour) / 60

        // A negative input never matches the hour or minute branches and prints as raw seconds,
        // e.g. -90 gives "-90s".
        return when {
            hours > 0 && minutes == 0L -> {
                // "%2d" pads a single digit with a leading space; trim removes it.
                String.format("%2dh", hours).trim()
            }

            hours > 0 -> {
                String.format("%2dh%02d", hours, minutes).trim()
            }

            minutes > 0 -> {
                String.format("%2dmn", minutes).trim()
            }

            else -> {
                String.format("%ds", totalSeconds).trim()
            }
        }
    }

    /**
     * Formats a calendar date label using localized format strings.
     * Uses cal_title_today_short when both timestamps are on the same day,
     * cal_title_tomorrow_short when referenceTimestamp is tomorrow, else cal_title_other_date_short.
     * The formatted date is always the one of referenceTimestamp.
     *
     * @param timestamp Timestamp in milliseconds since epoch, compared with referenceTimestamp for same-day detection
     * @param referenceTimestamp Timestamp in milliseconds since epoch that is formatted
     * @return Formatted calendar date string
     */
    fun formatDateLabel(
        context: Context,
        timestamp: Long,
        referenceTimestamp: Long
    ): String {
        val referenceCalendar = Calendar.getInstance().apply { setTimeInMillis(referenceTimestamp) }
        val dateCalendar = Calendar.getInstance().apply { setTimeInMillis(timestamp) }

        // Same-day is tested first and compares the two timestamps. isTomorrow takes no second
        // calendar, so the tomorrow branch does not use timestamp.
        val formatted = when {
            // Same day - use localized cal_title_today_short
            referenceCalendar.isSameDay(dateCalendar) -> {
                DateFormat.format(context.getString(ResourceIds.cal_title_today_short), referenceCalendar)
                    .toString()
            }
            // Tomorrow - use localized cal_title_tomorrow_short
            referenceCalendar.isTomorrow() -> {
                DateFormat.format(context.getString(ResourceIds.cal_title_tomorrow_short), referenceCalendar)
                    .toString()
            }
            // Other days - use localized cal_title_other_date_short
            else -> {
                DateFormat.format(context.getString(ResourceIds.cal_title_other_date_short), referenceCalendar)
                    .toString()
            }
        }
        return formatted
    }

    /**
     * Formats duration in seconds as a string for offers, without leading spaces.
     *
     * Examples: 3700 → "1h 01min", 125 → "2min", 45 → "45s"
     *
     * @param totalSeconds Duration in seconds
     * @return Formatted duration string without leading spaces
     */
    fun formatLongDuration(totalSeconds: Long): String {
        val secondsPerHour = 60 * 60
        val hours = totalSeconds / secondsPerHour
        // 3700 gives hours 1 and minutes 1, giving "1h 01min"; 7200 gives "2h"; 125 gives "2min"
        // because the seconds are dropped.
        val minutes = (totalSeconds % secondsPerHour) / 60

        val formatted = when {
            hours > 0 && minutes == 0L -> {
                val hourFormat = "%2dh"
                String.format(hourFormat, hours).trim()
            }
            hours > 0 -> {
                val hourMinuteFormat = "%2dh %02dmin"
                String.format(hourMinuteFormat, hours, minutes).trim()
            }
            minutes > 0 -> {
                val minuteFormat = "%2dmin"
                String.format(minuteFormat, minutes).trim()
            }
            else -> {
                val secondFormat = "%ds"
                String.format(secondFormat, totalSeconds).trim()
            }
        }
        return formatted
    }

    /**
     * Formats hour part of timestamp using provided pattern.
     * Example: timestamp with pattern "HH:mm" → "20:30"
     *
     * @param timestamp Timestamp in milliseconds since epoch
     * @param hourFormat Date format pattern for hour (e.g., "HH:mm")
     * @return Formatted hour string according to pattern
     */
    fun formatHour(timestamp: Long, hourFormat: String): String {
        val calendar = Calendar.getInstance()
        calendar.time = timestamp.toDate()
        // The pattern is applied in the device default time zone.
        val formatted = DateFormat.format(hourFormat, calendar)
        return formatted.toString()
    }

    /**
     * Formats time in 12-hour format using localized hour format string.
     *
     * @param timestamp Timestamp in milliseconds since epoch
     * @return Formatted time string using cal_12h_hours format
     */
    fun formatTime12h(context: Context, timestamp: Long): String {
        val calendar = Calendar.getInstance()
        calendar.time = timestamp.toDate()

        // Calendar.HOUR runs from 0 to 11, so both midnight and noon give 0 and take the short
        // resource. 13:07 gives hours 1 and minutes "07".
        val hours = calendar.get(Calendar.HOUR)
        val minutes = calendar.get(Calendar.MINUTE)

        val resultFormatted = if (hours > 0) {
            // DecimalFormat("00") pads minutes to two digits, e.g. 7 becomes "07".
            val minutesFormat = DecimalFormat("00").format(minutes).toString()
            context.getString(ResourceIds.cal_12h_hours, hours.toString(), minutesFormat)
        } else {
            // When hours = 0 or 12
            val minutesFormat = DecimalFormat("00").format(minutes).toString()
            context.getString(ResourceIds.cal_12h_hours_short, minutesFormat)
        }
        return resultFormatted
    }
}
