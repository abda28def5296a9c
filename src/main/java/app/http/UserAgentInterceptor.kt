/*
 * OkHttp interceptor that replaces the User-Agent header on every request with the configured
 * string reduced to ASCII, so "Café" is sent as "Cafe". The normalization runs again on each
 * request rather than once at construction.
 */
package app.http

import org.slf4j.LoggerFactory
import java.text.Normalizer
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(
    private val wsUserAgent: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder()
                .header("User-Agent", wsUserAgent.normalize())
                .build()
        )
    }

    // Decomposes accented characters and drops everything that is not ASCII
    private fun CharSequence.normalize() : String {
        val normalized = Normalizer.normalize(this, Normalizer.Form.NFD)
        return Regex("[^\\p{ASCII}]+").replace(normalized, "")
    }

    companion object {

        private val LOG = LoggerFactory.getLogger(UserAgentInterceptor::class.java)

    }
}
