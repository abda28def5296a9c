package app.extension

import android.text.TextUtils
import com.dalrera.android.tv.live.model.Program
import java.util.Locale

private val log: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger("ProgramExtension")

private val categories = listOf(
    "concert",
    "film",
    "documentaire",
    "documentaire sportif",
    "magazine",
    "téléfilm",
    "opéra",
    "série",
    "emission sportive",
    "spectacle",
    "théâtre",
    "feuilleton",
    "ballet",
)

/*
    Detection of 'highlight' programs
    Three choices, for a program to be "highlighted":
    - the program is "airing"
    - the program is "prime time"
    - the program has a duration > 30min AND
      - the program is live
      OR
      - the program belongs to a certain category of program
 */
fun Program.isHighlighted(): Boolean {
    // Any one case is enough; airing and prime-time programs skip the duration check.
    return if (isAiring) {
        // Case 1: program airing
        true
    } else if (isPrimeTime1) {
        // Case 2: prime time program
        true
    } else {
        // Case 3
        val durationMin = durationMs / 1000 / 60
        // Minutes are truncated, so a program of 30 min 59 s counts as 30 and does not pass the
        // threshold.
        if (durationMin > 30 && isLive) {
            true
        } else {
            // Genre is lowercased with French rules to match the list; a null genre never matches.
            durationMin > 30 && categories.contains(genre?.lowercase(Locale.FRANCE))
        }
    }
}

/**
 * Returns the program image url in 640x360 format or null if image cannot be found
 */
fun Program.getImageUrl(): String? {
    // The 640x360 size is requested through the h and w query parameters; a null image gives null.
    return image?.let { "$it?h=360&w=640" }
}

/**
 * Returns the program image url in 640x360 format or null if image cannot be found
 */
fun Program.getImageUrlWithFallback(fallbackToNonTitledImage: Boolean = true): String? {
    // The titled image is used when it is non-empty. With fallback disabled it is used as it is,
    // and a null value gives null.
    return (if ((imageWithTitle?.isNotEmpty() == true) || !fallbackToNonTitledImage) {
        imageWithTitle
    } else {
        image
    })?.let {
        "$it?h=360&w=640"
    }
}

/**
 * Returns the title that must be displayed on program listings
 */
fun Program.getDisplayTitle(): String? {
    // An empty subtitle falls back to genre, which may itself be null.
    return if (subTitle.isNullOrEmpty()) {
        genre
    } else {
        subTitle
    }
}

/**
 * Returns the label for a given episode programs
 */
fun Program.getEpisodeLabel(): String? {
    // Zero or negative numbers are dropped: season 2 with episode 0 gives "S2", and with neither
    // number the result is null.
    return listOfNotNull(
        seasonNumber?.takeIf{ it > 0 }?.let { "S${it}" },
        episodeNumber?.takeIf{ it > 0 }?.let { "E${it}" }
    ).takeIf{ it.isNotEmpty() }?.joinToString(" ")
}

fun Program.isFinished(): Boolean {
    // A program ending exactly now does not count as finished yet.
    return endDateMs < System.currentTimeMillis()
}

/**
 * Looks for the current airing program in a list of program
 */
fun List<Program>.findCurrentProgramIndex(timeMs: Long): Int {
    // Start is inclusive and end exclusive, so a 10:00–11:00 program matches at 10:00 but not at
    // 11:00. When nothing matches, indexOf(null) gives -1.
    return indexOf(firstOrNull {
        !((it.startDateMs > timeMs) || (it.endDateMs <= timeMs))
    })
}
