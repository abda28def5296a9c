/*
 * Describes a video version and builds its localized quality label, adding the remaining time for
 * time-limited versions.
 */
package app.offer

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.base.ResourceIds
import app.extension.formatDays
import app.extension.formatHours
import app.offer.quality.VideoQuality

data class VersionDetailsViewData(
    val definition: VideoQuality,
    val type: VersionType,
    val audioVersion: String,
    val haveAudioDescription: Boolean,
    val haveSME: Boolean,
) {
    /**
     * Standard versions pass only the definition value to the string resource, while time-limited
     * ones also pass a formatted remaining duration.
     */
    @Composable
    fun getOfferTypeInDefinitionText(): String = when (type) {
        is VersionType.StandardVersion -> stringResource(ResourceIds.offer_formatter_quality_name, definition.value)
        is VersionType.TimeLimitedVersion -> {
            // Two days is 172800 seconds, so a remaining time of exactly 172800 still formats as
            // hours.
            val context = LocalContext.current
            // More than two days left: show days, otherwise hours
            val durationToDisplay =
                if (type.remainingSeconds() > 2 * 86400) type.remainingSeconds().formatDays(context)
                else type.remainingSeconds().formatHours(context)
            stringResource(
                ResourceIds.offer_formatter_quality_name_expires,
                definition.value,
                durationToDisplay
            )
        }
    }
}
