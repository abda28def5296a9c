/*
 * Provides two OkHttp clients for DRM traffic and owns the interceptors they share. buildClient
 * configures the first builder it is given, caches the result, and on later calls returns that
 * same client after resetting interceptor state; it ignores any newer builder. getOkHttpClient
 * lazily builds a second client that carries only the custom-data interceptor, and setSessionId
 * updates that interceptor. Each interceptor is created once through lazy, so the clients and the
 * setter share the same instances.
 */
package app.drm2

import app.player.MediaTrackerDispatcher
import ads.tracking.PlaybackErrorListener
import okhttp3.OkHttpClient
import playback.monitor.HelpComponents

class DrmClientProvider(
    private val drmFactoryCallback: DrmConfig,
    private val sessionListener: MediaTrackerDispatcher?,
    private val errorReporter: PlaybackErrorListener?
) {

    companion object {
        private val log = org.slf4j.LoggerFactory.getLogger(DrmClientProvider::class.java)
    }

    private var cachedClient: OkHttpClient? = null

    private val redirectInterceptor = lazy { createRedirectInterceptor() }
    private val notFoundInterceptor = lazy { createNotFoundInterceptor() }
    private val cacheInterceptor = lazy { createCacheInterceptor() }
    private val defaultInterceptor = lazy { createDefaultInterceptor() }
    private val client = lazy { createOkHttpClient() }

    private fun getNotFoundInterceptor() = notFoundInterceptor.value
    private fun getCacheInterceptor() = cacheInterceptor.value
    private fun getRedirectInterceptor() = redirectInterceptor.value
    private fun getDefaultInterceptor() = defaultInterceptor.value
    fun getOkHttpClient() = client.value

    fun buildClient(okHttpClientBuilder: OkHttpClient.Builder): OkHttpClient {
         val client = cachedClient?.also {
            // Redirects are turned off so RedirectInterceptor sees each 302 itself; if OkHttp
            // followed them, an application interceptor would only see the final response.
            resetInterceptors()
        } ?: okHttpClientBuilder
             .cache(null)
             .followRedirects(false)
             .addInterceptor(getRedirectInterceptor())
             .addInterceptor(getNotFoundInterceptor())
             .addNetworkInterceptor(getCacheInterceptor())
             .also {
                 HelpComponents.configure(okHttpClientBuilder)
             }
             .build()

        this.cachedClient = client

        return client
    }

    fun resetInterceptors() {
        getRedirectInterceptor().reset()
        getCacheInterceptor().clear()
    }


    fun setSessionId(sessionId: String?) {


        // This is the same lazily created instance that the getOkHttpClient client holds, so the
        // value reaches that client whether it is set before or after the client is built.
        getDefaultInterceptor().setCustomData(sessionId)

    }

    private fun createOkHttpClient() = (drmFactoryCallback.getClientBuilder() ?: OkHttpClient.Builder())
            .cache(null)
            .addInterceptor(getDefaultInterceptor())
            .build()


    private fun createNotFoundInterceptor() = NotFoundInterceptor(errorReporter)

    private fun createCacheInterceptor() = CacheInterceptor()

    private fun createDefaultInterceptor() = CustomDataInterceptor()

    private fun createRedirectInterceptor() = RedirectInterceptor(sessionListener)

}
