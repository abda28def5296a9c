/*
 * Fetches ad responses over HTTP and reports each outcome to the callback's tracker. loadAds sends
 * the request through a Retrofit service. The service's base host comes from a service-locator
 * override or, when there is none, from the configured environment. The OkHttp client, the
 * Retrofit instance and the service are built on first use and then reused. Each call is bounded
 * by a coroutine timeout and yields a DataResult that holds either the body text or an error. A
 * timeout that comes from the caller's call timeout also sends a timeout event.
 */
package com.welvelia.android.exoplayer.v2.vast

import android.content.Context
import app.player.AppStrings
import app.player.EndpointUrls
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.WsResult
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeout
import maagic.ApiVersion
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import monitor.CountBucketer
import app.client.ServiceLocator
import java.util.concurrent.TimeUnit

internal class AdsLoaderWsProvider(
    private val context: Context,
    private val config: AdLoaderConfig,
    private val callback: AdLoaderCallback
) {
    companion object {
        private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(AdsLoaderWsProvider::class.java)
    }

    private val client: OkHttpClient by lazy { createClient() }
    /**
     * The host is read only when this is first built, so later changes to the locator's endpoint
     * value do not reach this instance.
     */
    private val retrofit: Retrofit by lazy { Retrofit.Builder().baseUrl(selectHost()).client(client).build() }
    private val service: AdServerWebService by lazy { retrofit.create(AdServerWebService::class.java) }

    interface AdServerWebService {
        @GET
        suspend fun getAds(@Url url: String) : Response<ResponseBody>
    }

    /**
     * Joins the environment's name string with the API version string. The result only labels the
     * analytics event in loadAds and is not part of the request.
     */
    private fun buildEndpoint(): String {
        val appNameRes = when (config.maagicEndPointMode) {
            Environment2.PREPROD -> AppStrings.maagic_preprod
            Environment2.PROD -> AppStrings.maagic_prod
            Environment2.LEGACY_PROD -> AppStrings.maagic_legacy_prod
        }
        val appName = context.getString(appNameRes)

        val apiVersionRes = when (config.maagicVersion) {
            ApiVersion.V1 -> AppStrings.maagic_v1
            ApiVersion.V2 -> AppStrings.maagic_v2
        }
        val apiVersion = context.getString(apiVersionRes)

        return appName + apiVersion
    }

    /**
     * Exhaustive when, so adding an Environment2 value fails compilation until a host is chosen
     * here.
     */
    private fun selectHost(): String {
        // A non-null "maagic" entry under "endpoints" from the locator takes precedence over the
        // environment default.
        return ServiceLocator.getService(context).getString("endpoints", "maagic", null) ?: when (config.maagicEndPointMode) {
            Environment2.PREPROD -> EndpointUrls.url(7)
            Environment2.PROD -> EndpointUrls.url(6)
            Environment2.LEGACY_PROD -> EndpointUrls.url(5)
        }
    }

    /**
     * Each of connect, read and write is capped at 10 seconds, while loadAds bounds the whole call
     * separately with its own timeout.
     */
    private fun createClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /**
     * The event type is baseKey, then the separator, then the timeout suffix. The value text
     * carries CountBucketer.bucket(timeoutMs, 100), and the key-value store keeps the exact
     * milliseconds.
     */
    private fun sendEvent(baseKey: String, timeoutMs: Long) {
        val eventKey = baseKey + context.getString(AppStrings.event_type_separator) + context.getString(AppStrings.event_type_timeout)
        callback.tracker.onEvent(
            Event.newBuilder()
                .type(eventKey)
                .key(context.getString(AppStrings.event_key_timeout))
                .value(context.getString(AppStrings.event_value_timeout, CountBucketer.bucket(timeoutMs, 100)))
                .addToKvStore(context.getString(AppStrings.kv_timeout_ms), timeoutMs.toString())
                .build()
        )
    }

    suspend fun loadAds(requestUrl: String, baseKey: String, callTimeOut: Long?, requestTimeout: Long) : DataResult<String> {
        // callTimeOut overrides requestTimeout when it is given. For example, null and 5000 give
        // 5000 ms, while 3000 and 5000 give 3000 ms.
        val timeout = callTimeOut ?: requestTimeout
        val analyticsEvent = AnalyticsEvent(baseKey + buildEndpoint())
        val result: DataResult<String> = try {
            coroutineScope {
                // On expiry, withTimeout cancels the request and throws
                // TimeoutCancellationException, which the catch below turns into a failure result.
                withTimeout(timeout) {
                    when (val ret = ErrorEventHelper.execute({ service.getAds(requestUrl) }, analyticsEvent)) {
                        is WsResult.Success -> {
                            // body().string() reads the whole body into memory. A successful
                            // response with no body becomes an "empty_body" failure.
                            ret.result.body()?.let {
                                DataResult.Success(it.string())
                            } ?: DataResult.Failure(DataError.AppError("empty_body"))
                        }
                        is WsResult.FailureWithResult -> DataResult.Failure(ret.error)
                        is WsResult.Failure -> DataResult.Failure(ret.error)
                    }
                }
            }
        } catch (e: TimeoutCancellationException) {
            // The message carries the applied timeout, for example "request_timeout:5000".
            val res = DataResult.Failure<String>(DataError.AppError("request_timeout:$timeout"))
            // The timeout event is sent only when the caller gave callTimeOut, not when the
            // default requestTimeout ran out.
            if (callTimeOut != null) sendEvent(baseKey, timeout)
            res
        }
        // Success, failure and timeout are all reported against the event named after this
        // endpoint. Exceptions other than the timeout leave loadAds before this line and are not
        // reported.
        callback.tracker.onResult(analyticsEvent, result)
        return result
    }
}
