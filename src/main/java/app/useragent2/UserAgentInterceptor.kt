/*
 * Sets the User-Agent header of each outgoing request to the configured string with its non-ASCII
 * characters removed.
 */
package app.useragent2

import okhttp3.Response
import okhttp3.Interceptor
import org.slf4j.LoggerFactory
import java.text.Normalizer

class UserAgentInterceptor(private val wsUserAgent: String): Interceptor {

    companion object {
        private val LOG = LoggerFactory.getLogger(UserAgentInterceptor::class.java)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // on filtre le user-agent
        val normalized = Normalizer.normalize(wsUserAgent, Normalizer.Form.NFD)
        // The NFD step above splits accented letters into a base letter and a combining mark, so
        // "é" becomes "e".
        val REGEX_ACCENTS = "[^\\p{ASCII}]+".toRegex()
        val filtered = normalized.replace(REGEX_ACCENTS, "")

        return chain.proceed(chain.request().newBuilder().header("User-Agent", filtered).build())
    }

}
