/*
 * Maps content details to title data, keeping the series title and numbers for seasons and
 * episodes and the plain title otherwise.
 */
package app.offers.model

import com.dalrera.android.tv.gen8.model.ContentDetails

fun ContentDetails.toContentTitleData(): ContentTitleData {
    return when {
        // Checked before isEpisode, so a season wins if both flags hold.
        this.isSeason -> ContentTitleData(
            mainTitle = this.seriesTitle,
            seasonNumber = this.seasonNumber
        )
        this.isEpisode -> ContentTitleData(
            mainTitle = this.seriesTitle,
            seasonNumber = this.seasonNumber,
            episodeNumber = this.episodeNumber
        )
        else -> ContentTitleData(mainTitle = this.title)
    }
}
