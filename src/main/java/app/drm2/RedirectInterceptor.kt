/*
 * Handles HTTP 302 responses itself and remembers the target, so later requests skip the original
 * server. On a 302 with an absolute Location, it stores the original request URL and the target's
 * scheme, host, path, query and port, closes the 302 and replays the request at the target. While
 * that state is set, a request for the same original URL is sent straight to the stored target
 * without a report. reset clears the state.
 */
package app.drm2

import app.player4.PlayerEventListener
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import java.net.HttpURLConnection

class RedirectInterceptor(
    private val reporter: PlayerEventListener?
) : Interceptor {

    companion object {
        private val log = org.slf4j.LoggerFactory.getLogger(RedirectInterceptor::class.java)

    }

    /**
     * Holds the host, not the full URL, of the last request that returned at the end of intercept;
     * the next host is compared with it to set the change flag.
     */
    private var lastUrl: String? = null
    private var originalUrl: HttpUrl? = null
    private var redirectHost: String? = null
    private var redirectScheme: String? = null
    private var redirectPath: String? = null
    private var redirectQuery: String? = null
    private var redirectPort: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Local copies of the mutable fields let Kotlin smart-cast them to non-null for the check
        // and the builder.
        val redirectHost = redirectHost
        val redirectScheme = redirectScheme
        val redirectPort = redirectPort
        if (request.url == originalUrl
            && redirectHost != null
            && redirectScheme != null
            && redirectPort != null
        ) {
            // The redirect fields are set together and cleared together, so a non-null host means
            // the path is also set here.
            val newRedirectedUrl = HttpUrl.Builder()
                .scheme(redirectScheme)
                .host(redirectHost)
                .encodedPath(redirectPath!!)
                .encodedQuery(redirectQuery)
                .port(redirectPort.toInt())
                .build()

            val redirectedRequest = request
                .newBuilder()
                .url(newRedirectedUrl)
                .build()

            return chain.proceed(redirectedRequest)
        }

        val response = chain.proceed(request)
        if (response.code == HttpURLConnection.HTTP_MOVED_TEMP) {
            response.header("Location")?.let { location ->
                location.toHttpUrlOrNull()?.let { url ->
                    originalUrl = request.url
                    this.redirectHost = url.host
                    this.redirectScheme = url.scheme
                    // The full encoded path and query are stored.
                    this.redirectPath = url.encodedPath
                    this.redirectQuery = url.encodedQuery
                    // HttpUrl supplies the scheme's default port when Location gives none, so an
                    // https target with no port stores "443".
                    this.redirectPort = url.port.toString()

                    reportRedirect(url, true)

                    // Closing the 302 frees its connection before the second proceed. The replayed
                    // response is returned as is, so a further redirect is not followed.
                    response.close()

                    val redirectedRequest = request
                        .newBuilder()
                        .url(url)
                        .build()

                    return chain.proceed(redirectedRequest)
                }
            }
        } else {
            // Every non-302 status lands here. A 302 with no Location, or with one that is not
            // absolute, is returned as is without a report.
            reportRedirect(request.url, lastUrl != null && lastUrl != request.url.host)
        }

        lastUrl = request.url.host
        return response
    }

    private fun reportRedirect(url: HttpUrl, hasChanged: Boolean) {
        reporter?.onRequestBlocked(
            url.toString(),
            url.host,
            hasChanged
        )
    }

    fun reset() {
        lastUrl = null
        originalUrl = null
        redirectHost = null
        redirectScheme = null
        redirectPath = null
        redirectQuery = null
        redirectPort = null
    }
}
