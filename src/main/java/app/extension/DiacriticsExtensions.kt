/*
 * NFD splits each accented letter into a base letter plus combining marks, and the regex then
 * deletes those marks, so "Café" becomes "Cafe".
 */
package app.extension

import java.text.Normalizer

private val diacriticsRegex = Regex("\\p{InCombiningDiacriticalMarks}+")

internal fun CharSequence.removeDiacritics(): String {
    val normalizedText = Normalizer.normalize(this, Normalizer.Form.NFD)
    return diacriticsRegex.replace(normalizedText, "")
}
