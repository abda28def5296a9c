/*
 * Fetches the radio list from a web service and turns the raw HTTP outcome into a DataResult. The
 * client, Retrofit instance and service proxy are built lazily in a chain: the service needs
 * Retrofit, and Retrofit needs the client. So nothing is created until getRadios first runs. Each
 * call names an analytics event and runs the request through executeRequest, which maps success,
 * HTTP error and transport failure. The finished event is then handed to the callback's event
 * helper.
 */
package radio

import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import app.network.useragent.UserAgentInterceptor
import radio.data.RadioDataCallback
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.tv.radio.ws.DaltevelRadioWebService
import com.dalrera.android.tv.radio.ws.model.DaltevelErrorWsModel
import com.dalrera.android.tv.radio.ws.model.DaltevelRadiosResponseWsModel
import com.google.gson.Gson
import app.error.AppError
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import daltevel.radio.data.DaltevelRadioDataServiceConfig

internal class RadioRepository(
    private val config: DaltevelRadioDataServiceConfig,
    private val callback: RadioDataCallback
) {
    companion object {
        private val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(RadioRepository::class.java)

        /**
         * The client starts from the session client that the callback supplies and adds a
         * user-agent interceptor through newBuilder. In OkHttp, newBuilder keeps the base client's
         * settings and shares its connection pool instead of starting from a blank client.
         */
        private fun createHttpClient(repository: RadioRepository): OkHttpClient {
            return repository.callback.observeSession(false)
                .newBuilder()
                .addInterceptor(UserAgentInterceptor(repository.config.wsUserAgent))
                .build()
        }

        /**
         * Reading repository.httpClient here forces the lazy client to be built first. Retrofit's
         * baseUrl rejects a URL whose path does not end in a slash, so a badly formed
         * endpointDaltevel fails on first use, not at construction.
         */
        private fun createRetrofit(repository: RadioRepository): Retrofit {
            return Retrofit.Builder()
                .baseUrl(repository.config.endpointDaltevel)
                .client(repository.httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

        private fun createRadioService(repository: RadioRepository): DaltevelRadioWebService {
            return repository.retrofit.create(DaltevelRadioWebService::class.java)
        }
    }

    // Event key prefix derived from the Daltevel endpoint
    private val cacheKeyPrefix = "${if (config.endpointDaltevel.contains("fut")) "sekaifut" else "daltevel"}${if (config.endpointDaltevel.contains("-stb")) "_stb" else ""}"

    /**
     * These are lazy because the companion factories read the instance's config and callback. The
     * first call to radioService builds all three in the order client, Retrofit, service.
     */
    private val httpClient by lazy { createHttpClient(this) }
    private val retrofit by lazy { createRetrofit(this) }
    private val radioService: DaltevelRadioWebService by lazy { createRadioService(this) }

    suspend fun getRadios(): DataResult<DaltevelRadiosResponseWsModel> {
        // With an endpoint containing both "fut" and "-stb" this event is
        // "sekaifut_stb_radios_v1"; with neither it is "daltevel_radios_v1".
        val event = AnalyticsEvent("${cacheKeyPrefix}_radios_v1")

        val result = executeRequest(event) {
            radioService.getRadios()
        }

        // The event goes to the helper only after executeRequest, so any xrid param added there is
        // included in what is reported.
        callback.eventHelper().onResult(event, result)
        return result
    }

    // Maps the web-service result to a DataResult, adding the request id to the event when enabled
    private suspend fun executeRequest(event: AnalyticsEvent, block: suspend () -> (Any?)): DataResult<DaltevelRadiosResponseWsModel> {
        val tResult = ErrorEventHelper.execute(block, event)

        // Both response branches cast the block's result to a Retrofit Response, so the block must
        // return one. The X-Request-ID header is read only when reportXRIDHeader is on.
        val result = if (tResult is WsResult.Success) {
            val xrid = if (config.reportXRIDHeader) {
                (tResult.result as Response<*>).headers().get("X-Request-ID")
            } else {
                null
            }
            xrid?.let { event.addParam("xrid", it) }

            val tContent = (tResult.result as Response<*>).body()
            // A successful response with a null body is not treated as success; it becomes a
            // failure with the message "empty_body".
            if (tContent != null) {
                DataResult.Success(tContent as DaltevelRadiosResponseWsModel)
            } else {
                DataResult.Failure(DataError.AppError(AppError.MessageError("empty_body")))
            }
        } else if (tResult is WsResult.FailureWithResult) {
            // Failed responses that still carry an HTTP response get the same optional xrid
            // tagging as successes.
            val xrid = if (config.reportXRIDHeader) {
                (tResult.result as Response<*>).headers().get("X-Request-ID")
            } else {
                null
            }
            xrid?.let { event.addParam("xrid", it) }

            val body = (tResult.result as Response<*>).errorBody()
            // The error body is parsed as DaltevelErrorWsModel with null text fields turned into
            // empty strings. If parsing throws, or there is no body, the original web-service
            // error is returned.
            if (body != null) {
                try {
                    val errorModel = Gson().fromJson(body.charStream(), DaltevelErrorWsModel::class.java)
                    // internalCode is passed through as parsed, while the three text fields fall
                    // back to empty strings.
                    DataResult.Failure(DataError.WsError(AppError.CodedError(errorModel.internalCode, errorModel.userMessage.orEmpty(), errorModel.userCode.orEmpty(), errorModel.appExceptionId.orEmpty())))
                } catch (e: Exception) {
                    DataResult.Failure(tResult.error)
                }
            } else {
                DataResult.Failure(tResult.error)
            }
        } else if (tResult is WsResult.Failure) {
            // A failure with no response has no headers or body to inspect, so its error is
            // returned unchanged.
            DataResult.Failure(tResult.error)
        } else {
            // Any other WsResult subtype is treated as impossible and throws.
            throw NoWhenBranchMatchedException()
        }

        return result
    }
}
