/*
 * Turns storage stats into the labels and fractions held by AppRalreZa. The app's own size is
 * taken out of the used size, so the used and app shares never overlap. Sizes are divided by 1024
 * and passed through string resources. Example: usedSize 10240, appSize 2048 and totalSize 20480
 * give 8.0 used, 2.0 app and 10.0 free, with fractions 0.4 and 0.1.
 */
package app.ralreza

import android.content.Context
import base.R
import app.storage.StorageStats

fun StorageStats.toAppRalreZa(
    context: Context
): AppRalreZa {

    val appSize = this.appSize
    val totalSize = this.totalSize
    val totalUsedSize = this.usedSize

    // Used space, excluding the app
    val usedSizeValueMb =
        (totalUsedSize - appSize) / 1024.0

    // App used space
    val appUsedSizeValueMb =
        appSize / 1024.0

    // Formatted with the default locale, so the decimal separator can vary. The other two labels
    // pass their raw Double to the resource format instead.
    val appUsedSizeFormattedMb =
        String.format(
            "%.1f",
            appUsedSizeValueMb
        )

    // Available space
    val freeSpaceValueMb =
        (totalSize - totalUsedSize) / 1024.0

    // Percentages (0–1)
    val usedSizeValuePercent =
        (totalUsedSize - appSize).toDouble() /
                totalSize.toDouble()

    // Both fractions divide as Double, so a zero totalSize yields NaN or Infinity rather than an
    // exception.
    val appUsedSizeValuePercent =
        appSize.toDouble() /
                totalSize.toDouble()

    val unit = context.getString(R.string.mega_bytes_unit)

    val usedSpaceLabel =
        context.getString(
            R.string.stats_memory_usage_registration,
            usedSizeValueMb
        )

    // The unit comes before the value here, and the resource's placeholders must follow that
    // order.
    val appSpaceLabel =
        context.getString(
            R.string.stats_memory_usage_player,
            unit,
            appUsedSizeFormattedMb
        )

    val availableSpaceLabel =
        context.getString(
            R.string.stats_memory_usage_free,
            freeSpaceValueMb
        )

    return AppRalreZa(
        usedSpaceLabel = usedSpaceLabel,
        usedSpacePercent = usedSizeValuePercent,
        appSpaceLabel = appSpaceLabel,
        appSpacePercent = appUsedSizeValuePercent,
        availableSpaceLabel = availableSpaceLabel
    )
}
