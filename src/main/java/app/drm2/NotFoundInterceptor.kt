/*
 * Passes each request on unchanged. When the response is a 404, it reports the status code and
 * request URL to the optional error listener, then returns the response unaltered.
 */
package app.drm2

import ads.tracking.PlaybackErrorListener
import java.net.HttpURLConnection
import okhttp3.Interceptor
import okhttp3.Response

class NotFoundInterceptor(
    private val reporter: PlaybackErrorListener?
) : Interceptor {

    companion object {
        private val log = org.slf4j.LoggerFactory.getLogger(NotFoundInterceptor::class.java)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        if (response.code == HttpURLConnection.HTTP_NOT_FOUND) {
            reporter?.reportStream404(response.code, request.url)
        }

        return response
    }
}
