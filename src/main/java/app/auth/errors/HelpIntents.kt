package app.auth.errors

import android.content.Intent
import android.net.Uri

/**
 * Intents that open the customer help site in the browser.
 */
object HelpIntents {
    private const val HELP_URL = "https://assistance.operator.example/"

    /** Opens [url], or the help site's home page when [url] is null. */
    fun create(url: String?): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url ?: HELP_URL))
}
