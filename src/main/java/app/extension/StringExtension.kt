/*
 * Title-cases a string's first character in the default locale, and parses nullable HTML in legacy
 * mode, giving an empty Spanned for null.
 */
package app.extension

import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import java.util.Locale

object StringExtension {
    /**
     * Titlecasing can turn one character into several.
     */
    fun String.capitalize(): String {
        return if (this.isNotEmpty()) {

            (if (this[0].isLowerCase()) this[0].titlecase(Locale.getDefault()) else this[0].toString()) + this.substring(1)

        } else {
            this
        }
    }

    fun String?.fromHtmlSafe(): Spanned {
        return if (this != null) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY) ?: SpannableString("")
        } else {
            SpannableString("")
        }
    }
}
