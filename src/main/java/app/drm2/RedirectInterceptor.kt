package app.drm2

import app.player4.PlayerEventListener
import jq.v_2
import java.net.HttpURLConnection

/**
 * Remembers where the last 302 pointed. Later requests to the same original URL go straight to
 * that target, skipping the extra round trip.
 */
class RedirectInterceptor(
    private val reporter: PlayerEventListener?
) : jq.w_2 {

    companion object {
        private val log = br.e.k(RedirectInterceptor::class.java)

    }

    private var lastUrl: String? = null
    private var originalUrl: v_2? = null
    private var redirectHost: String? = null
    private var redirectScheme: String? = null
    private var redirectPath: String? = null
    private var redirectPort: String? = null

    override fun a(chain: jq.w_2.a_2): jq.d0_2 {
        val request = chain.request()

        // Local copies allow smart casts. Kotlin cannot smart-cast mutable properties across the
        // null checks.
        val redirectHost = redirectHost
        val redirectScheme = redirectScheme
        val redirectPort = redirectPort
        // The shortcut applies only when the request URL equals the one that got the 302 and host,
        // scheme and port are all recorded.
        if (request.k() == originalUrl
            && redirectHost != null
            && redirectScheme != null
            && redirectPort != null
        ) {
            val newRedirectedUrl = v_2.a_2()
                .s(redirectScheme)
                .i(redirectHost)
                .b(redirectPath!!)
                .g(redirectPort)
                .e()

            val redirectedRequest = request
                .i()
                .k(newRedirectedUrl)
                .b()

            return chain.a(redirectedRequest)
        }

        val response = chain.a(request)
        if (response.j() == HttpURLConnection.HTTP_MOVED_TEMP) {
            originalUrl = request.k()

            // A missing or unparsable Location falls through. The 302 itself is then returned and
            // lastUrl is updated.
            response.r("Location")?.let { location ->
                v_2.f(location)?.let { url ->
                    this.redirectHost = url.i()
                    this.redirectScheme = url.s()
                    // All slashes are stripped, so "/a/b" is stored as "ab".
                    this.redirectPath = url.d().replace("/", "")
                    this.redirectPort = url.f()

                    reportRedirect(url, true)

                    // The 302 response is closed before the follow-up request is sent.
                    response.close()

                    val redirectedRequest = request
                        .i()
                        .k(url)
                        .b()

                    return chain.a(redirectedRequest)
                }
            }
        } else {
            // hasChanged is false on the first request because lastUrl is still null.
            reportRedirect(request.k(), lastUrl != null && lastUrl != request.k().i())
        }

        lastUrl = request.k().i()
        return response
    }

    private fun reportRedirect(url: v_2, hasChanged: Boolean) {
        reporter?.onRequestBlocked(
            url.toString(),
            url.i(),
            hasChanged
        )
    }

    /**
     * Clears all redirect state. buildClient calls this through resetInterceptors when it reuses
     * the cached client.
     */
    fun reset() {
        lastUrl = null
        originalUrl = null
        redirectHost = null
        redirectScheme = null
        redirectPath = null
        redirectPort = null
    }
}
