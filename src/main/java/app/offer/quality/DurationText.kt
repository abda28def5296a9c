package app.offer.quality

import android.content.Context
import app.base.R
import app.extension.formatDays
import app.extension.formatHours

// Durations above 172800 (two days in seconds) are shown in days, shorter ones in hours
fun formatDuration(context: Context, duration: Long) =
    if (duration > 172800L) {
       // Exactly 172800 takes the hours branch, since the comparison is strict.
       context.resources.getString(
            R.string.time_day_time,
            duration.formatDays(context)
        )
    } else {
        // Both branches share one format string; only the formatted value differs.
        context.resources.getString(
            R.string.time_day_time,
            duration.formatHours(context)
        )
    }
