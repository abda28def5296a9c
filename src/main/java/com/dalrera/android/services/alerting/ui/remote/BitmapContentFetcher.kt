/*
 * Downloads an image from a full URL with Retrofit and OkHttp, decodes it into a Bitmap and
 * records the outcome in an Event. requestBitmap builds the event, sends the GET and passes a
 * successful body to decodeBitmap, which writes a success value or an error into the same builder.
 * A network IOException is marked as a network error. The event is then logged once through the
 * services adapter. fetchBitmapInCache wraps requestBitmap for blocking callers, and the Retrofit
 * instance is created lazily on first request.
 */
package com.dalrera.android.services.alerting.ui.remote

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import com.dalrera.android.services.alerting.adapter.DalreraServicesAdapter
import com.dalrera.android.services.alerting.ui.R
import com.dalrera.android.services.common.api.data.Event
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * A null httpClientBuilder falls back to a default OkHttp client, and a null servicesAdapter means
 * events are built but never logged.
 */
class BitmapContentFetcher(
    private val context: Context,
    private val httpClientBuilder: OkHttpClient.Builder?,
    private val servicesAdapter: DalreraServicesAdapter?
) {

    companion object {
        private val log: Logger = LoggerFactory.getLogger(BitmapContentFetcher::class.java)

        /**
         * Create an instance of [Retrofit]
         * @param fetcher BitmapContentFetcher
         */
        private fun createRetrofit(fetcher: BitmapContentFetcher): Retrofit {
            // Retrofit requires a base URL, but the absolute URL passed through @Url replaces it
            // for each request.
            val retrofitBuilder = Retrofit.Builder().baseUrl("https://www.operator.example/")
            retrofitBuilder.client((fetcher.httpClientBuilder ?: OkHttpClient.Builder()).build())
            return retrofitBuilder.build()
        }
    }

    interface BitmapContentService {

        /**
         * Fech a bitmap from an url
         * @param url The URL
         */
        @GET
        suspend fun fetchBitmap(@Url url: String): Response<ResponseBody>
    }

    /**
     * Retrofit instance Lazy instantiation
     */
    private val retrofitLazy: Lazy<Retrofit> = lazy {
        // Runs once, on the first access to retrofit, so the client builder is only read then.
        createRetrofit(this)
    }

    /**
     * Retrofit
     */
    private val retrofit: Retrofit
        get() = retrofitLazy.value

    /**
     * Returns the decoded bitmap only when decoding succeeds; a null body, undecodable data or a
     * thrown error each record their own message and return null.
     */
    private fun decodeBitmap(body: ResponseBody?, builder: Event.Builder): Bitmap? {
        if (body != null) {
            try {
                // Try to decode the bitmap of embedded content
                val bitmap = BitmapFactory.decodeStream(body.byteStream())
                if (bitmap != null) {
                    builder.value(context.getString(R.string.bitmap_event_value_success))
                    return bitmap
                } else {
                    builder.valueError(
                        3,
                        context.getString(R.string.bitmap_event_error_decode)
                    )
                }
            } catch (t: Throwable) {
                builder.valueError(
                    3,
                    context.getString(R.string.bitmap_event_error_exception)
                )
                    .addToKvStore(t)
            }
        } else {
            builder.valueError(
                3,
                context.getString(R.string.bitmap_event_error_null_body)
            )
        }
        return null
    }

    /**
     * Fetch a bitmap from an url
     *
     * @param url url to the bitmap
     */
    suspend fun requestBitmap(url: String): Bitmap? {

        // Stays null on every failure path.
        var bitmap: Bitmap? = null

        val builder = Event.newBuilder()
            .type(context.getString(R.string.bitmap_event_type))
            .key(context.getString(R.string.bitmap_event_key))
            .addToKvStore(context.getString(R.string.bitmap_event_kv_url), url)
            .setExplicitReport(true)

        try {
            val service = retrofit.create(BitmapContentService::class.java)
            val response = service.fetchBitmap(url)
            // Non-2xx responses record the HTTP status code instead of decoding.
            if (response.isSuccessful) {
                bitmap = decodeBitmap(response.body(), builder)
            } else {
                builder.valueError(0, response.code())
            }
        } catch (e: IOException) {
            builder.valueErrorNetwork().addToKvStore(e)
        }

        // Reached on success and on both handled failures, so one event is logged per request.
        servicesAdapter?.logEvent(builder.build())

        return bitmap
    }

    /**
     * Fetch synchronously a bitmap from an url
     * @param url url
     */
    fun fetchBitmapInCache(url: String): Bitmap? {
        // Blocks the calling thread until the request and decoding finish, with the work itself on
        // the IO dispatcher.
        return runBlocking(Dispatchers.IO) {
            requestBitmap(url)
        }
    }
}
