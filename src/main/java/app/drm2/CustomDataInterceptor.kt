/*
 * Wraps OkHttp requests and adds a CustomData header while setCustomData holds a non-empty value;
 * otherwise requests pass through unchanged. The value is copied into a local once per call, so a
 * change made meanwhile applies only to later requests.
 */
package app.drm2

import okhttp3.Response
import okhttp3.Interceptor
import org.slf4j.LoggerFactory

class CustomDataInterceptor : Interceptor {

    private var customData: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val customData = this.customData
        val response = if (!customData.isNullOrEmpty()) {
            val request = chain.request()
            // header replaces any CustomData header already on the request.
            val customDataRequest = request.newBuilder()
                .header("CustomData", customData)
                .method(request.method, request.body)
                .build()
            chain.proceed(customDataRequest)
        } else {
            chain.proceed(chain.request())
        }
        return response
    }

    fun setCustomData(customData: String?) {
        this.customData = customData
    }

    companion object {
        private val logger = LoggerFactory.getLogger(CustomDataInterceptor::class.java)
    }

}
