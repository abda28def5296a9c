package app.useragent

import okhttp3.Interceptor
import okhttp3.Response

// Replaces the User-Agent header of every outgoing request with a fixed value
class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The value is a fixed literal, and no configuration is read to build it.
        return chain.proceed(
            chain.request().newBuilder()
                .header("User-Agent", "AcmeBrowserShell")
                .build())
    }
}
