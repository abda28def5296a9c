/*
 * Replaces the User-Agent header of each outgoing OkHttp request with an ASCII-only copy of the
 * configured string; NFD decomposition splits accented letters so their base letters survive the
 * stripping.
 */
package app.network.useragent

import java.text.Normalizer
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.slf4j.LoggerFactory

class UserAgentInterceptor(private val wsUserAgent: String) : Interceptor {

    companion object {
        private val LOG = LoggerFactory.getLogger(UserAgentInterceptor::class.java)
    }

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(updateUserAgent(chain.request()))

    private fun updateUserAgent(request: Request): Request {

        val userAgent = Normalizer.normalize(wsUserAgent, Normalizer.Form.NFD)

        // strips every non-ASCII character left after decomposition
        val regex = Regex("[^\\p{ASCII}]+")

        val user = regex.replace(userAgent, "")

        // header() replaces any existing User-Agent value instead of appending another.
        return request.newBuilder().header("User-Agent", user).build()
    }
}
