/*
 * OkHttp interceptor that sets the User-Agent header of each outgoing request to the configured
 * string, with non-ASCII characters removed.
 */
package app.authent.subscription

import java.text.Normalizer
import okhttp3.Interceptor
import okhttp3.Response

internal class UserAgentInterceptor(private val wsUserAgent: String) : Interceptor {

    /**
     * NFD splits accented letters into a base letter plus a combining mark, so the regex keeps the
     * base: "é" becomes "e".
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // Remove all non ASCII chars from the user agent
        val updatedUserAgent = Normalizer.normalize(wsUserAgent, Normalizer.Form.NFD)
            .replace(Regex("[^\\p{ASCII}]+"), "")
        return chain.proceed(chain.request().newBuilder()
            .header("User-Agent", updatedUserAgent).build())
    }

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(UserAgentInterceptor::class.java)
    }
}
