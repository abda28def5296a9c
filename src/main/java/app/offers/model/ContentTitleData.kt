/*
 * Builds display titles for content from a main title and optional season and episode numbers. It
 * uses string resources, so every getter must run inside a composition.
 */
package app.offers.model

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.base.ResourceIds

data class ContentTitleData(
    val mainTitle: String?,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null
) {
    @Composable
    private fun getSubTitleForSeries(): String? {
        // An episode number counts only together with a season number; an episode without a season
        // yields null here.
        return when {
            episodeNumber != null && seasonNumber != null -> {
                stringResource(
                    id = ResourceIds.season_episode_subtitle,
                    seasonNumber,
                    episodeNumber
                )
            }

            seasonNumber != null -> {
                stringResource(ResourceIds.season_subtitle, seasonNumber)
            }

            else -> null
        }
    }

    @Composable
    fun getFullTitle(): String? {
        val subtitle = this.getSubTitleForSeries()

        return when {
            subtitle != null -> {
                // With mainTitle "Show", season 2 and episode 3, this gives "Show - " plus the
                // season-episode subtitle; with a null mainTitle, only the subtitle.
                mainTitle?.let { "$it - $subtitle" } ?: subtitle
            }
            else -> this.mainTitle
        }
    }

    @Composable
    fun getShortTitle(): String? {
        return getSubTitleForSeries() ?: this.mainTitle
    }
}
