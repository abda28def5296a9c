/*
 * Wraps the Asgard device web service so callers can list or delete devices and get back a
 * DataResult instead of a raw Retrofit response. Each public call builds an analytics event named
 * after the endpoint. It then hands a request lambda to executeRequest, which refuses to call out
 * without a token, runs the call through ErrorEventHelper, maps success, HTTP error and other
 * failures to DataResult, and reports the outcome. The OkHttp client, the Retrofit instance and
 * the service proxy are built lazily in a chain on first use, so a repository whose calls always
 * abort never creates them.
 */
package app.device3

import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import app.device2.ServiceError
import app.devices.api.AsgardDeviceCallback
import app.devices.AsgardDeviceDataServiceConfig
import app.diagnostics.AnalyticsLogger
import app.useragent2.UserAgentInterceptor
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.tv.device.ws.AsgardDeviceWebService
import com.dalrera.android.tv.device.ws.model.AsgardDeleteDeviceRequestWsModel
import com.dalrera.android.tv.device.ws.model.AsgardDeleteDeviceResponseWsModel
import com.dalrera.android.tv.device.ws.model.AsgardDeviceWsModel
import com.dalrera.android.tv.device.ws.model.AsgardErrorWsModel
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DeviceRepository(
    private val config: AsgardDeviceDataServiceConfig,
    private val callback: AsgardDeviceCallback
) {
    /**
     * The factories take the repository as a parameter so they can reach its private config,
     * callback and lazy getters; each one runs only from its matching lazy below.
     */
    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(DeviceRepository::class.java)

        /**
         * The client is derived from the callback's client through newBuilder, so it keeps that
         * client's settings and adds the configured user agent to every request.
         */
        private fun createClient(deviceRepository: DeviceRepository) =
            deviceRepository.callback.getOkHttpClient(false).newBuilder()
                .addInterceptor(UserAgentInterceptor(deviceRepository.config.wsUserAgent))
                .build()

        /**
         * Asking for the client here forces clientLazy, so the first getWebService call builds the
         * client, then Retrofit, then the service.
         */
        private fun createRetrofit(deviceRepository: DeviceRepository) =
            Retrofit.Builder()
                .baseUrl(deviceRepository.config.endpointAsgard)
                .client(deviceRepository.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        private fun createWebService(deviceRepository: DeviceRepository) =
            deviceRepository.getRetrofit().create(
                AsgardDeviceWebService::class.java
            )
    }

    /**
     * Computed once at construction from the endpoint; every event tag in this class starts with
     * it.
     */
    private val serviceName = buildServiceName(config.endpointAsgard)

    /**
     * Kotlin's default lazy is synchronized, so concurrent first requests still share one
     * instance.
     */
    private val clientLazy = lazy {
        createClient(
            this
        )
    }
    private val retrofitLazy = lazy {
        createRetrofit(
            this
        )
    }
    private val webServiceLazy = lazy {
        createWebService(
            this
        )
    }

    suspend fun deleteDevice(deviceId: String): DataResult<AsgardDeleteDeviceResponseWsModel> {

        val event = AnalyticsEvent("${serviceName}_device_delete_v2")

        // The lambda reads the token again when it runs; by then executeRequest has already turned
        // away a null or blank token.
        return executeRequest(event = event) {
            getWebService().deleteDevice(
                AsgardDeleteDeviceRequestWsModel(
                    deviceId = deviceId,
                    token = callback.getToken() ?: ""
                )
            )
        }
    }

    suspend fun getDevices(): DataResult<List<AsgardDeviceWsModel>> {

        val event = AnalyticsEvent("${serviceName}_device_list_v2")

        return executeRequest(event = event) {
            getWebService().getDevices(
                token = callback.getToken() ?: ""
            )
        }
    }

    /**
     * Runs one request and turns its outcome into a DataResult. The event reaches the event
     * logger's onResult only when the request was attempted; each abort case instead logs a single
     * value through AnalyticsLogger.
     */
    private suspend fun <T> executeRequest(
        event: AnalyticsEvent,
        request: suspend () -> Response<T>
    ): DataResult<T> {

        // Without a usable token the web service is not called
        if (callback.getToken().isNullOrBlank()) {
            // The abort reason tells apart an authenticated user who has no token from a user who
            // is not authenticated.
            if(callback.isAuthenticated()) {
                AnalyticsLogger.logEvent(
                    eventRepository = callback.getEventLogger(),
                    key = event.getTag(),
                    value = "abort_empty_token"
                )
                return DataResult.Failure(
                    error = DataError.AppError(
                        ServiceError.MessageError(
                            "abort_empty_token"
                        )
                    )
                )
            } else {
                AnalyticsLogger.logEvent(
                    eventRepository = callback.getEventLogger(),
                    key = event.getTag(),
                    value = "abort_not_authenticated"
                )
                return DataResult.Failure(
                    error = DataError.AppError(
                        ServiceError.MessageError(
                            "abort_not_authenticated"
                        )
                    )
                )
            }
        }

        // The kind of WsResult returned decides which mapping below applies.
        val result = ErrorEventHelper.executeWsCall(
            request = request,
            event = event
        ).let {

            if (it is WsResult.Success) {
                // The request id is added to the event before onResult runs, so it is part of the
                // reported result.
                if (config.reportXRIDHeader) {
                    it.result.headers()["X-Request-ID"]?.let { id ->
                        event.addProperty("xrid", id)
                    }
                }

                // A successful response whose body is null becomes an empty_body failure, not a
                // success.
                it.result.body()?.let { data ->
                    DataResult.Success(data)
                } ?: run {
                    DataResult.Failure(
                        error = DataError.AppError(
                            ServiceError.MessageError(
                                "empty_body"
                            )
                        )
                    )
                }
            } else if (it is WsResult.FailureWithResult) {
                if (config.reportXRIDHeader) {
                    it.result.headers()["X-Request-ID"]?.let { id ->
                        event.addProperty("xrid", id)
                    }
                }

                // The error body is read as AsgardErrorWsModel, and any missing field becomes an
                // empty string in the CodedError.
                it.result.errorBody()?.let { errorBody ->
                    try {
                        val error = Gson().fromJson(
                            errorBody.charStream(),
                            AsgardErrorWsModel::class.java
                        )
                        val internalErrorName = error.internalErrorName ?: ""
                        val userMessage = error.userMessage ?: ""
                        val userErrorCode = error.userErrorCode ?: ""
                        DataResult.Failure(
                            error = DataError.WsError(
                                ServiceError.CodedError(
                                    internalCode = internalErrorName,
                                    userMessage = userMessage,
                                    userCode = userErrorCode
                                )
                            )
                        )
                    } catch (e: Exception) {
                        // Any exception while reading or mapping the error body, including a body
                        // that yields no object, falls back to the error already carried by the
                        // WsResult.
                        DataResult.Failure(
                            error = it.error
                        )
                    }
                } ?: run {
                    DataResult.Failure(
                        error = it.error
                    )
                }
            } else if (it is WsResult.Failure) {
                DataResult.Failure(
                    error = it.error
                )
            } else {
                // Reached only for a WsResult that is none of the three kinds handled above.
                throw NoWhenBranchMatchedException()
            }
        }.also { result ->
            callback.getEventLogger().onResult(
                report = event,
                dataResult = result
            )
        }

        return result
    }

    private fun buildServiceName(endpoint: String) = "asgard" + when {
        endpoint.contains("-fut.", false) -> {
            "fut"
        }
        endpoint.contains("-dev.", false) -> {
            "dev"
        }
        endpoint.contains("-int.", false) -> {
            "int"
        }
        else -> {
            ""
        }
    } + when {
        endpoint.contains("videoportal.example", false) -> {
            "_rbp"
        }
        endpoint.contains("-stb", false) -> {
            "_stb"
        }
        else -> {
            ""
        }
    }

    private fun getClient(): OkHttpClient {
        return clientLazy.value
    }

    private fun getRetrofit(): Retrofit {
        return retrofitLazy.value
    }

    /**
     * The first call here sets off the whole lazy chain.
     */
    private fun getWebService(): AsgardDeviceWebService {
        return webServiceLazy.value
    }
}
