/*
 * Fetches TV option data (catalog, single option, options by channel, options by SI code) for a
 * landline or mobile line from a remote web service. Each public method builds an analytics event,
 * reads the account token from callback and derives an operator code. It then picks the landline
 * or mobile endpoint by line type and passes that request as a lambda to fetchOptions.
 * fetchOptions stops early on a blank token; otherwise it runs the call through ErrorEventHelper,
 * maps the response into a DataResult and reports that result to callback.reportListener(). The
 * HTTP client, Retrofit instance and web service are built lazily, in that chain, on the first
 * request.
 */
package app.basket

import org.slf4j.LoggerFactory
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.tv.tvi.ws.TviServiceOptionWebService
import com.dalrera.android.tv.tvi.ws.model.TviErrorResponseWsModel
import com.google.gson.Gson
import app.diagnostics.AnalyticsLogger
import tvi.service.Callback
import app.phone.PhoneNumber
import tvi.repository.TviDataServiceConfig
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import app.tvi.model.CatalogError

/**
 * config supplies the base URL and partnerId, while callback supplies the HTTP client, the token,
 * the line status and the result listener.
 */
class TviOptionRemoteSource(
    private val config: TviDataServiceConfig,
    private val callback: Callback,
) {

    /**
     * Prefix for every event name, so getCatalog's event is named
     * "device_api_service_option_get_catalog_v1".
     */
    private val serviceName = "device_api_service_option"

    /**
     * A new client is built from the one callback.observeStatus(false) returns, on first access
     * only.
     */
    private val httpClient by lazy {
        callback.observeStatus(false).newBuilder().build()
    }

    /**
     * Decodes bodies with Gson against config.endpointTvi; first touched when webService is first
     * used, which in turn creates httpClient.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.endpointTvi)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Retrofit proxy created once; the first request through any public method pays the creation
     * cost.
     */
    private val webService: TviServiceOptionWebService by lazy {
        retrofit.create(TviServiceOptionWebService::class.java)
    }

    /**
     * On success the decoded response body is returned as Any, and callers must cast it
     * themselves.
     */
    suspend fun getCatalog(tviLine: PhoneNumber, adultContentSupported: Boolean): DataResult<Any> {
        val serviceImplementationName = "get_catalog_v1"

        val event = AnalyticsEvent("${serviceName}_$serviceImplementationName")
        event.put("adultContentSupported", adultContentSupported.toString())

        // A missing token becomes an empty string, which fetchOptions rejects before any network
        // call.
        val token: String = callback.activeAccountToken() ?: ""

        // Operators not in the mapping give an empty code, and the request is still sent with it.
        val operatorCode = operatorCode(tviLine)

        // This when has no else branch, so it compiles only while these two cases cover every
        // PhoneNumber; a new subtype must be handled here.
        return when (tviLine) {
            is PhoneNumber.Landline -> fetchOptions(token = token, event = event) {
                // Landlines are identified by loginRadius plus siebelId, and a null siebelId is
                // sent as an empty string.
                webService.getCatalogFixe(
                    casToken = token,
                    loginRadius = tviLine.loginRadius,
                    idSiebel = tviLine.siebelId.orEmpty(),
                    operator = operatorCode,
                    partnerId = config.partnerId,
                    adultContentSupported = adultContentSupported,
                )
            }

            is PhoneNumber.Mobile -> fetchOptions(token = token, event = event) {
                // Mobile lines are identified by msisdn alone.
                webService.getCatalogMobile(
                    casToken = token,
                    line = tviLine.msisdn,
                    operator = operatorCode,
                    partnerId = config.partnerId,
                    adultContentSupported = adultContentSupported,
                )
            }
        }
    }

    /**
     * Same flow as getCatalog, with optionId selecting a single option.
     */
    suspend fun getOption(tviLine: PhoneNumber, optionId: String, adultContentSupported: Boolean): DataResult<Any> {
        val serviceImplementationName = "get_option_v1"

        val event = AnalyticsEvent("${serviceName}_$serviceImplementationName")
        event.put("adultContentSupported", adultContentSupported.toString())

        val token: String = callback.activeAccountToken() ?: ""

        val operatorCode = operatorCode(tviLine)

        return when (tviLine) {
            is PhoneNumber.Landline -> fetchOptions(token = token, event = event) {
                webService.getOptionFixe(
                    optionId = optionId,
                    casToken = token,
                    loginRadius = tviLine.loginRadius,
                    idSiebel = tviLine.siebelId.orEmpty(),
                    operator = operatorCode,
                    partnerId = config.partnerId,
                    adultContentSupported = adultContentSupported,
                )
            }

            is PhoneNumber.Mobile -> fetchOptions(token = token, event = event) {
                webService.getOptionMobile(
                    optionId = optionId,
                    casToken = token,
                    line = tviLine.msisdn,
                    operator = operatorCode,
                    partnerId = config.partnerId,
                    adultContentSupported = adultContentSupported,
                )
            }
        }
    }

    /**
     * The channel argument is sent to the service as epgId.
     */
    suspend fun getOptions(tviLine: PhoneNumber, channel: String, adultContentSupported: Boolean): DataResult<Any> {
        val serviceImplementationName = "get_options_v2"

        val event = AnalyticsEvent("${serviceName}_$serviceImplementationName")
        event.put("adultContentSupported", adultContentSupported.toString())

        val token: String = callback.activeAccountToken() ?: ""

        val operatorCode = operatorCode(tviLine)

        return when (tviLine) {
            is PhoneNumber.Landline -> fetchOptions(token = token, event = event) {
                webService.getOptionsByChannelFixe(
                    epgId = channel,
                    casToken = token,
                    loginRadius = tviLine.loginRadius,
                    idSiebel = tviLine.siebelId.orEmpty(),
                    operator = operatorCode,
                    partnerId = config.partnerId,
                    adultContentSupported = adultContentSupported,
                )
            }

            is PhoneNumber.Mobile -> fetchOptions(token = token, event = event) {
                webService.getOptionsByChannelMobile(
                    epgId = channel,
                    casToken = token,
                    line = tviLine.msisdn,
                    operator = operatorCode,
                    partnerId = config.partnerId,
                    adultContentSupported = adultContentSupported,
                )
            }
        }
    }

    /**
     * Unlike the other three methods, neither SI code endpoint receives partnerId.
     */
    suspend fun getOptionsBySiCode(tviLine: PhoneNumber, siCode: String, adultContentSupported: Boolean): DataResult<Any> {
        val serviceImplementationName = "get_options_by_si_code_v2"

        val event = AnalyticsEvent("${serviceName}_$serviceImplementationName")
        event.put("adultContentSupported", adultContentSupported.toString())

        val token: String = callback.activeAccountToken() ?: ""

        val operatorCode = operatorCode(tviLine)

        return when (tviLine) {
            is PhoneNumber.Landline -> fetchOptions(token = token, event = event) {
                webService.getOptionsBySiCodeFixe(
                    siCode = siCode,
                    casToken = token,
                    loginRadius = tviLine.loginRadius,
                    idSiebel = tviLine.siebelId.orEmpty(),
                    operator = operatorCode,
                    adultContentSupported = adultContentSupported,
                )
            }

            is PhoneNumber.Mobile -> fetchOptions(token = token, event = event) {
                webService.getOptionsBySiCodeMobile(
                    siCode = siCode,
                    casToken = token,
                    line = tviLine.msisdn,
                    operator = operatorCode,
                    adultContentSupported = adultContentSupported,
                )
            }
        }
    }

    /**
     * Maps one web call into a DataResult. call runs only when the token is usable, and every
     * mapped result except the token abort reaches onResult.
     */
    private suspend fun fetchOptions(token: String, event: AnalyticsEvent, call: suspend () -> Response<*>): DataResult<Any> {
        // isNotBlank also rejects a token made only of whitespace.
        val result = if (token.isNotBlank()) {
            ErrorEventHelper.execute(call, event)
        } else {
            // A token missing while the account still has lines gives "abort_empty_token", and no
            // lines gives "abort_not_authenticated".
            val message = when {
                callback.hasLines() -> "abort_empty_token"
                else -> "abort_not_authenticated"
            }
            AnalyticsLogger.logEvent(callback.reportListener(), message, event.eventName)
            // This early return skips the onResult report at the end, so the abort is only
            // recorded through logEvent.
            return DataResult.Failure(DataError.AppError(CatalogError.GenericError(message)))
        }
        return when (result) {
            is WsResult.Success<Response<*>> -> {
                // A successful response with a null body, such as an HTTP 204 in Retrofit, becomes
                // an "empty_body" failure rather than a success.
                result.result.body()?.let {
                    DataResult.Success(it)
                }
                    ?: run {
                        DataResult.Failure(DataError.AppError(CatalogError.GenericError("empty_body")))
                    }
            }

            is WsResult.FailureWithResult<Response<*>, *> -> {
                // Only the first entry of the error model is used. A missing error body falls back
                // to the failure's own error.
                result.result.errorBody()?.let { responseBody ->
                    try {
                        // charStream consumes the error body, so it can be read only this once.
                        // Malformed JSON throws and is handled by the catch below.
                        val model = Gson().fromJson(responseBody.charStream(), TviErrorResponseWsModel::class.java)
                        if (model.errors.isNotEmpty()) {
                            val error = model.errors[0]
                            when {
                                // This code and "notAroEligibleError" map to the same
                                // NotEligibleAroError, and a null message becomes an empty string.
                                error.code == "notEligibleAroError" -> DataResult.Failure(
                                    DataError.WsError(CatalogError.NotEligibleAroError(error.message ?: "")),
                                )

                                error.code == "notAroEligibleError" -> DataResult.Failure(
                                    DataError.WsError(
                                        CatalogError.NotEligibleAroError(
                                            error.message ?: ""
                                        )
                                    )
                                )

                                else -> DataResult.Failure(DataError.WsError(CatalogError.CodedError(error.code, error.message ?: "")))
                            }
                        } else {
                            // A parsed error list that is empty gives no detail, so the generic
                            // error from the web result is used.
                            DataResult.Failure(result.error)
                        }
                    } catch (exception: Exception) {
                        // Any parsing exception is swallowed here and replaced by the generic web
                        // error.
                        DataResult.Failure(result.error)
                    }
                } ?: run {
                    DataResult.Failure(result.error)
                }
            }

            is WsResult.Failure<*> -> {
                // Failures with no HTTP response to inspect pass their error through unchanged.
                DataResult.Failure(result.error)
            }
        }.also {
            // Every mapped result, success or failure, is reported with its event, and then
            // returned unchanged.
            callback.reportListener().onResult(event, it)
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(TviOptionRemoteSource::class.java)

        /**
         * Maps tviLine.operator to an operator code: "RED" gives "SFR", several values give "SRRMB",
         * and any other value gives an empty string that is still sent.
         */
        fun operatorCode(tviLine: PhoneNumber): String {
            // Matching is exact and case-sensitive, so "sfr" falls through to the empty string
            // while "CORIOLIS" gives "SRRMB".
            return when (tviLine.operator) {
                "SFR" -> "SFR"
                "RED" -> "SFR"
                "CORD" -> "SRRMB"
                "CORIOLIS" -> "SRRMB"
                "SRR" -> "SRRMB"
                "EIT" -> "SRRMB"
                "LPM" -> "SRRMB"
                "PRIXTEL" -> "SRRMB"
                else -> ""
            }
        }
    }
}
