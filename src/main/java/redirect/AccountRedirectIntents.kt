package redirect

import android.content.Intent
import android.net.Uri

/**
 * Intents that send a login whose account must first be finished with one of the two brands to
 * that brand's account pages.
 */
object AccountRedirectIntents {

    private fun intent(url: String, login: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(url).buildUpon().appendQueryParameter("login", login).build())

    fun firstBrandIntent(login: String): Intent = intent("https://assistance.operator.example/red/compte", login)

    fun secondBrandIntent(login: String): Intent = intent("https://assistance.operator.example/compte", login)
}
