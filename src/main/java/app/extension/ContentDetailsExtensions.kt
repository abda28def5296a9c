/*
 * Derives display helpers from content details: a season and episode label, and a parental rating
 * badge drawable.
 */
package app.extension

import android.text.TextUtils
import app.base.Drawables
import com.dalrera.android.tv.gen8.model.ContentDetails

internal fun ContentDetails.getSeasonEpisodeLabel() : String? {
    var label : String? = null

    seasonNumber?.apply {
        if (this > 0) {
            label = "S${this}"
        }
    }

    episodeNumber?.apply {
        if (this > 0) {
            // Season 2 with episode 5 gives "S2 E5"; a null or zero season with episode 3 gives
            // "E3"; if neither number is positive, the result is null.
            label = if (TextUtils.isEmpty(label)) "E${this}" else "$label E${this}"
        }
    }

    return label
}

internal fun ContentDetails.getBadgeResource(): Int? {
    // A null rating defaults to 1, which gives no badge, as does any value outside 2 to 5.
    return when (this.parentalRating ?: 1) {
        2 -> Drawables.parental_rating_badge_2
        3 -> Drawables.parental_rating_badge_3
        4 -> Drawables.parental_rating_badge_4
        5 -> Drawables.parental_rating_badge_5
        else -> null
    }
}
