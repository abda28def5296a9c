/*
 * Sets the User-Agent header on every outgoing OkHttp request to the configured string, reduced to
 * ASCII, and replaces any User-Agent already on the request.
 */
package network

import java.text.Normalizer

import okhttp3.Interceptor
import okhttp3.Response

import org.slf4j.LoggerFactory

class UserAgentInterceptor(wsUserAgent: String) : Interceptor {
    companion object {
        private val logger = LoggerFactory.getLogger(UserAgentInterceptor::class.java)
    }

    private val userAgent = wsUserAgent

    override fun intercept(chain: Interceptor.Chain): Response {
        // Drops diacritics and any other non-ASCII characters from the user agent
        val userAgent = Normalizer.normalize(userAgent, Normalizer.Form.NFD).replace(Regex("[^\\p{ASCII}]+"), "")
        return chain.proceed(
            chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build()
        )
    }
}
