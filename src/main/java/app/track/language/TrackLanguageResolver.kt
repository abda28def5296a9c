package app.track.language

import android.content.Context
import java.util.Locale

/**
 * Utility responsible for generating [MultiLingualTrack] instances and
 * resolving human-readable language names from ISO 639 technical identifiers.
 * Supports both two-letter (`"en"`) and three-letter (`"eng"`) language codes,
 * with optional enhanced dialog intelligibility suffix.
 */
object TrackLanguageResolver {

    /**
     * Creates a [MultiLingualTrack] for a given technical language identifier.
     */
    fun createTrack(context: Context, technicalName: String): MultiLingualTrack {
        // The track keeps the defaults: index -1, no groupIndex and no enhanced dialog flag.
        return MultiLingualTrack(
            technicalName = technicalName,
            readableName = resolveLanguageName(context, technicalName)
        )
    }

    /**
     * Resolves a human-readable language name from a technical language code.
     */
    fun resolveLanguageName(
        context: Context,
        technicalName: String,
        enhancedDialogIntelligibility: Boolean = false
    ): String {
        // Lowercasing lets codes like "FRA" or "Eng" match the lowercase patterns.
        val lowerCaseName = technicalName.lowercase(Locale.ROOT)
        val name = when {
            // matches() needs the whole string to fit, and ".*" allows any prefix, so the code
            // must end the name, as in "fre" or "x-fra". The first matching branch wins.
            lowerCaseName.matches(Regex(".*(fra|fr|fre)")) -> context.getString(R.string.french)
            lowerCaseName.matches(Regex(".*(en|eng)")) -> context.getString(R.string.english)
            lowerCaseName.matches(Regex(".*(qaa)")) -> context.getString(R.string.original_version)
            lowerCaseName.matches(Regex(".*(qad)")) -> context.getString(R.string.audio_description)
            lowerCaseName.matches(Regex(".*(sme|se)")) -> context.getString(R.string.sami)
            lowerCaseName.matches(Regex(".*(spa|es)")) -> context.getString(R.string.spanish)
            lowerCaseName.matches(Regex(".*(ita|it)")) -> context.getString(R.string.italian)
            lowerCaseName.matches(Regex(".*(por|pt)")) -> context.getString(R.string.portuguese)
            lowerCaseName.matches(Regex(".*(rus|ru)")) -> context.getString(R.string.russian)
            lowerCaseName.matches(Regex(".*(deu|de)")) -> context.getString(R.string.german)
            lowerCaseName.matches(Regex(".*(pol|pl)")) -> context.getString(R.string.polish)
            else -> context.getString(R.string.unknown_language)
        }
        // The enhanced dialog label follows the language name after a single space.
        return if (enhancedDialogIntelligibility) {
            name + " " + context.getString(R.string.enhanced_dialog_intelligibility)
        } else {
            name
        }
    }
}
