package app.drm2

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import java.util.concurrent.ConcurrentHashMap

/**
 * Network interceptor of the licence client: a licence request sent again unchanged (same URL,
 * same challenge) while the player retries is answered with the licence already granted, without
 * a new call to the licence server. Only successful answers are kept, until [clear].
 */
class CacheInterceptor : Interceptor {

    private class Stored(val code: Int, val message: String, val contentType: okhttp3.MediaType?, val body: ByteArray)

    private val answers = ConcurrentHashMap<String, Stored>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val key = request.body?.let { body ->
            val buffer = Buffer()
            body.writeTo(buffer)
            request.method + " " + request.url + " " + buffer.sha256().hex()
        }
        key?.let { answers[it] }?.let { stored ->
            return Response.Builder()
                .request(request)
                .protocol(okhttp3.Protocol.HTTP_1_1)
                .code(stored.code)
                .message(stored.message)
                .body(stored.body.toResponseBody(stored.contentType))
                .build()
        }
        val response = chain.proceed(request)
        if (key == null || !response.isSuccessful) return response
        val body = response.body ?: return response
        val bytes = body.bytes()
        answers[key] = Stored(response.code, response.message, body.contentType(), bytes)
        return response.newBuilder().body(bytes.toResponseBody(body.contentType())).build()
    }

    /** Forgets the answers kept (a new session, or the player reset its licence client). */
    fun clear() {
        answers.clear()
    }
}
