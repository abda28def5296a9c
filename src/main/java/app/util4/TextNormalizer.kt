package app.util4

import java.text.Normalizer

// Removes combining marks after NFD decomposition and replaces control/format characters with '?'
fun String.stripDiacritics(): String {
	val r1 = "\\p{Mn}+".toRegex()
	val r2 = "\\p{C}".toRegex()
	// NFD splits an accented letter into base plus mark, e.g. "é" becomes "e" and U+0301.
	val noAccent = Normalizer.normalize(this, Normalizer.Form.NFD).replace(r1, "")
	return noAccent.replace(r2, "?")
}
