package app.authent.subscription

import java.text.Normalizer
import jq.d0_2
import jq.w_2

internal class UserAgentInterceptor(private val wsUserAgent: String) : w_2 {

    /**
     * NFD splits accented letters, so "Télé" becomes "Tele". Characters with no ASCII base are
     * dropped entirely.
     */
    override fun a(chain: w_2.a_2): d0_2 {
        // Remove all non ASCII chars from the user agent
        val updatedUserAgent = Normalizer.normalize(wsUserAgent, Normalizer.Form.NFD)
            .replace(Regex("[^\\p{ASCII}]+"), "")
        return chain.a(chain.request().i()
            .d("User-Agent", updatedUserAgent).b())
    }

    companion object {
        private val logger = br.e.k(UserAgentInterceptor::class.java)
    }
}
