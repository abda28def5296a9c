/*
 * Derives display data from a RecordDetails: a morality icon, an "S1 E2" style episode label, and
 * a casting description built by converting each cast entry into a Casting and reusing
 * describeCastings.
 */
package app.extension

import android.content.Context
import app.base.Drawables
import com.dalrera.android.tv.gen8.model.Casting
import com.dalrera.android.tv.record.model.RecordDetails

fun RecordDetails.getStatusIconRes(): Int? {
    // Levels outside 2 to 5 map to no icon.
    return when (moralityLevel) {
        2 -> Drawables.moralityLevel2
        3 -> Drawables.moralityLevel3
        4 -> Drawables.moralityLevel4
        5 -> Drawables.moralityLevel5
        else -> null
    }
}

fun RecordDetails.getEpisodeLabel(): String? {
    // Null or non-positive numbers are dropped, so season 0 with episode 3 gives "E3"; with both
    // dropped the result is null.
    return listOfNotNull(
        seasonNumber?.takeIf{ it > 0 }?.let { "S${it}" },
        episodeNumber?.takeIf{ it > 0 }?.let { "E${it}" }
    ).takeIf{ it.isNotEmpty() }?.joinToString(" ")
}

/**
 * Get the casting html description to display describing the producers and the casting of a content
 */
fun RecordDetails.getCastingLabel(context: Context): String {

    return this.casting.map {
        // Every entry is labelled as an actor, with no sequence and no images.
        Casting(
            id = it.id,
            fullName = it.fullName,
            role = Casting.Role.ACTOR,
            actorRole = it.actorRole,
            sequence = null,
            images = emptyList(),
        )
    }.describeCastings(context)
}
