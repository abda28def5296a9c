/*
 * Builds the query parameters for live web-service calls, derives a service name from an endpoint
 * address, and runs a request while turning its outcome into a DataResult. buildRequestParams
 * reads state from the ThematicRepository. It stops at the first missing requirement with a
 * MessageError naming the reason, and logs that same reason through AnalyticsLogger.
 * executeRequest runs the call through ErrorEventHelper and maps its three WsResult cases to a
 * DataResult. Every exit of that method, including a thrown exception, passes through
 * repository.catalog.onResult before returning.
 */
package network

import app.channels.LiveDataServiceConfig
import app.diagnostics.AnalyticsLogger
import app.live.AppError

import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.tv.live.ws.model.LiveErrorWsModel

import com.google.gson.Gson

import org.slf4j.LoggerFactory

import retrofit2.Response

import analytics.AnalyticsEvent
import analytics.ErrorEventHelper

import thematic.ThematicRepository

internal object LiveWsHelper {

    private val logger = LoggerFactory.getLogger(LiveWsHelper::class.java)

    suspend fun buildRequestParams(hasAuthenticated: Boolean, requireToken: Boolean, requireOperator: Boolean, helper: LiveDataServiceConfig, tokenProvider: ThematicRepository, appId: String): DataResult<Map<String, String>> {

        val params = HashMap<String, String>()

        val isAuthenticated = tokenProvider.fetchFavorites()

        // This aborts only when both fetchFavorites() and the caller's hasAuthenticated flag are
        // false. If only the caller flag is true, the method continues, but no token is added even
        // when requireToken is set, because the next check also needs isAuthenticated.
        if (!isAuthenticated && !hasAuthenticated) {
            AnalyticsLogger.logEvent(
                tokenProvider.catalog,
                "abort_not_authenticated", appId
            )
            return DataResult.Failure(DataError.AppError(AppError.MessageError("abort_not_authenticated")))
        }

        if (isAuthenticated && requireToken) {
            val token = tokenProvider.fetchThematics()
            if (token.isNullOrBlank()) {
                AnalyticsLogger.logEvent(
                    tokenProvider.catalog,
                    "abort_empty_token", appId
                )
                return DataResult.Failure(DataError.AppError(AppError.MessageError("abort_empty_token")))
            }
            params["token"] = token
        }

        // The operator requirement does not depend on authentication, so it is checked on every
        // path that gets this far.
        if (requireOperator) {
            val operator = tokenProvider.fetchPrograms()
            if (operator.isNullOrBlank()) {
                AnalyticsLogger.logEvent(
                    tokenProvider.catalog,
                    "abort_empty_operator", appId
                )
                return DataResult.Failure(DataError.AppError(AppError.MessageError("abort_empty_operator")))
            }
            params["operator"] = operator
        }

        // The key is left out entirely when adult content is not allowed, rather than sent as
        // "false"; app and device are always present in a successful map.
        if (helper.allowAdultContent) {
            params["adultContentSupported"] = "true"
        }
        params["app"] = helper.app
        params["device"] = helper.device

        return DataResult.Success(params)
    }

    fun buildServiceName(defaultServiceNamePrefix: String, endPoint: String): String {
        return StringBuilder().run {
            append(
                if (endPoint.contains("cdn.")) {
                    "cdn"
                } else {
                    defaultServiceNamePrefix
                }
            )
            append(
                if (endPoint.contains("-fut.")) {
                    "fut"
                } else if (endPoint.contains("-dev.")) {
                    "dev"
                } else if (endPoint.contains("-int.")) {
                    "int"
                } else {
                    ""
                }
            )
            if (endPoint.contains("media-portal.example")) {
                append("_rbp")
            } else if (endPoint.contains("-stb")) {
                append("_stb")
            }
            toString()
        }
    }

    suspend fun <T> executeRequest(event: AnalyticsEvent, request: suspend () -> Response<T>?, helper: LiveDataServiceConfig, repository: ThematicRepository): DataResult<T> {

        // Any exception, such as one thrown by ErrorEventHelper or by the casts below, becomes a
        // MessageError carrying the exception message (or "exception"). The caller therefore never
        // sees a throw, and the result is still reported at the end.
        val result: DataResult<T> = try {
            val wsResult = ErrorEventHelper.execute(request, event)

            when (wsResult) {
                is WsResult.Success<*> -> {
                    val response = wsResult.result as Response<T>

                    // The request id is put on the event only when the config enables it and the
                    // header exists. This happens before onResult so the reported event carries
                    // it.
                    if (helper.reportXRIDHeader) {
                        val xrid = response.headers()["X-Request-ID"]
                        if (xrid != null) event.putParameter("xrid", xrid)
                    }

                    val body = response.body()

                    // A successful HTTP exchange with a null body still counts as a failure, with
                    // the reason "empty_body".
                    if (body != null) {
                        DataResult.Success(body)
                    } else {
                        DataResult.Failure(
                            DataError.AppError(
                                AppError.MessageError("empty_body")
                            )
                        )
                    }
                }
                is WsResult.FailureWithResult<*, *> -> {
                    val response = wsResult.result as Response<*>

                    if (helper.reportXRIDHeader) {
                        val xrid = response.headers()["X-Request-ID"]
                        if (xrid != null) event.putParameter("xrid", xrid)
                    }

                    val errorBody = response.errorBody()
                    if (errorBody != null) {
                        // Any failure while reading the error body falls back to the original error
                        try {
                            val liveError = Gson().fromJson(
                                errorBody.charStream(),
                                LiveErrorWsModel::class.java
                            )

                            // An expired token triggers repository.fetchChannels() before the
                            // failure is returned; the request itself is not retried here.
                            if (liveError.internalCode == "TOKEN_EXPIRED") {
                                repository.fetchChannels()
                            }

                            // Missing fields in the parsed error become empty strings, so the
                            // CodedError never holds nulls.
                            DataResult.Failure(
                                DataError.WsError(
                                    AppError.CodedError(
                                        liveError.internalCode
                                            ?: "",
                                        liveError.userMessage
                                            ?: "",
                                        liveError.userCode
                                            ?: "",
                                        liveError.appExceptionId
                                            ?: ""
                                    )
                                )
                            )
                        } catch (exception: Exception) {
                            DataResult.Failure(wsResult.error)
                        }
                    } else {
                        DataResult.Failure(wsResult.error)
                    }
                }
                is WsResult.Failure<*> -> {
                    DataResult.Failure(wsResult.error)
                }
            }
        } catch (exception: Exception) {
            DataResult.Failure(
                DataError.AppError(
                    AppError.MessageError(exception.message ?: "exception")
                )
            )
        }

        // Each result reaches the catalog with the same event, after any xrid parameter was added.
        repository.catalog.onResult(event, result)

        return result
    }
}
