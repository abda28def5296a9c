/*
 * Turns a recording quota into a localized string. The quota type picks both the string resource
 * and how numbers are shown: minutes as hours and minutes, bytes as gigabytes, and a ratio as the
 * raw available value.
 */
package app.extension

import android.content.Context
import app.base.ResourceIds
import app.playback.state.RecordQuota

object SizeFormatter {

    private fun formatGigabytes(availableCapacityInBytes: Long): String {
        // Divides by 1024 three times in float; e.g. 1610612736 bytes gives 1.5, shown as 1.50
        // with the default locale's separator.
        val numGb = (availableCapacityInBytes / 1024f) / 1024f / 1024f
        return "%.2f".format(numGb) // Get only 2 decimals
    }

    private fun formatDuration(availableCapacityInMinutes: Long): String {
        val hours: Long = availableCapacityInMinutes / 60
        val minutes: Long = availableCapacityInMinutes % 60
        return if (hours > 0) {
            // Padding from %2d is trimmed; e.g. 130 minutes gives 2h 10min, 120 gives 2h, 45 gives
            // 45min.
            if (minutes > 0) "%2dh %2dmin".format(hours, minutes).trim()
            else "%2dh".format(hours).trim()
        } else "%2dmin".format(minutes).trim()
    }

    fun RecordQuota.describe(context: Context) = when (quotaType) {
        RecordQuota.QuotaType.MINUTES -> String.format(
            context.getString(ResourceIds.record_quota_minutes),
            formatDuration(availableCapacity),
            formatDuration(fullCapacity)
        )
        RecordQuota.QuotaType.BYTE_SPACE -> String.format(
            context.getString(ResourceIds.record_quota_byte_space),
            formatGigabytes(availableCapacity),
            formatGigabytes(fullCapacity)
        )
        // Only availableCapacity is shown; fullCapacity is ignored here.
        RecordQuota.QuotaType.RATIO -> String.format(
            context.getString(ResourceIds.record_quota_ratio),
            availableCapacity.toString()
        )
    }
}
