/*
 * Holds subtitle language names and formats them as a short comma-separated list, with French and
 * English first.
 */
package app.offer

data class SubtitlesViewData(
    val languages: List<String>,
) {
    fun formatLanguages(maxCount: Int = 4): String? {
        val langs = mutableListOf<String>()
        if (languages.contains("Français")) langs.add("Français")
        if (languages.contains("Anglais")) langs.add("Anglais")
        // With maxCount 4 and both French and English present, remaining is 2, so at most two
        // other languages follow.
        val remaining = (maxCount - langs.size).coerceIn(0..maxCount)
        if (remaining > 0) {
            val others = languages.filter { it != "Français" && it != "Anglais" }
            langs.addAll(others.take(remaining))
        }
        // French alone is not worth displaying
        return if (langs.any { it != "Français" }) langs.joinToString(", ") else null
    }

    companion object
}
