/*
 * Builds the request parameters for authenticated web service calls and turns Retrofit responses
 * into DataResult values. fetchSession checks the session's token and Siebel id, logging an abort
 * event and returning a typed failure if either is blank. Otherwise it returns a map with token,
 * siebelId, app and device. requestWithTokenRetry runs a request through ErrorEventHelper and
 * optionally records the X-Request-ID header on the analytics event. It maps success, error-body
 * and plain failure cases to a DataResult and reports that result to the session tracker.
 */
package app.http

import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import org.slf4j.LoggerFactory
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.google.gson.Gson
import app.data2.DataServiceConfig
import app.diagnostics.AnalyticsLogger
import app.recording.ErrorWsModel
import retrofit2.Response
import session.SessionProvider
import app.playback.state.AbortError

object SiebelSessionLoader {

    private val LOG = LoggerFactory.getLogger(SiebelSessionLoader::class.java)

    suspend fun fetchSession(
        configOrig: DataServiceConfig,
        sessionProvider: SessionProvider,
        abortCategory: String
    ): DataResult<Map<String, String>> {
        // The map is built fresh on each call; if a later check fails, the partly filled map is
        // discarded.
        val params = HashMap<String, String>()

        val token = sessionProvider.getToken()
        // A null or whitespace-only token aborts the call, and the session's authentication state
        // picks the cause: an unauthenticated session gets NotAuthenticatedAbort, an authenticated
        // one EmptyTokenAbort.
        if (token == null || token.isBlank()) {
            if(!sessionProvider.isAuthenticated()) {
                AnalyticsLogger.logEvent(sessionProvider.tracker(), "abort_not_authenticated", abortCategory)
                return DataResult.Failure(DataError.AppError(AbortError.NotAuthenticatedAbort))
            }
            AnalyticsLogger.logEvent(sessionProvider.tracker(), "abort_empty_token", abortCategory)
            return DataResult.Failure(DataError.AppError(AbortError.EmptyTokenAbort))
        }
        params["token"] = token

        val daltevelId = sessionProvider.getSiebelId()
        // The Siebel id gets the same blank check, made only after the token has passed.
        if(daltevelId == null || daltevelId.isBlank()) {
            AnalyticsLogger.logEvent(sessionProvider.tracker(), "abort_empty_siebel_id", abortCategory)
            return DataResult.Failure(DataError.AppError(AbortError.EmptySiebelIdAbort))
        }
        params["siebelId"] = daltevelId
        // app and device come from the config unchecked, so every success map holds all four keys.
        params["app"] = configOrig.app
        params["device"] = configOrig.device

        return DataResult.Success(params)
    }

    /**
     * Always starts with "daltevel"; the suffixes are appended in fixed order, so when both apply the
     * result is "sekaifut_stb".
     */
    fun buildDaltevelId(endPoint: String) : String {
        // For example, an endpoint containing both "-fut." and "-stb" yields "daltevelfut_stb",
        // and one containing neither yields "daltevel".
        return buildString {
            append("daltevel")
            append(if (endPoint.contains("-fut.")) "fut" else "")
            append(if (endPoint.contains("-stb")) "_stb" else "")
        }
    }

    suspend fun <D> requestWithTokenRetry(
        analyticsEventOrig: AnalyticsEvent,
        requestCall: suspend () -> Response<D>,
        config: DataServiceConfig,
        sessionProvider: SessionProvider
    ): DataResult<D> {
        val analyticsEvent = ErrorEventHelper.execute(requestCall, analyticsEventOrig)
        return when (analyticsEvent) {
            is WsResult.Success -> {

                // The header is copied only when the config flag is set and the header is present;
                // it happens before onResult, so the tracker sees the xrid property.
                if (config.isReportXRIDHeader)
                    analyticsEvent.result.headers()["X-Request-ID"]?.let {
                        analyticsEventOrig.addProperty("xrid", it)
                    }

                val result = analyticsEvent.result.body()
                // A successful response with a null body is still returned and reported as a
                // failure, with the empty_body message.
                if (result == null) {
                    DataResult.Failure<D>(DataError.AppError(AbortError.MessageAbort("empty_body"))).also {
                        sessionProvider.tracker().onResult(analyticsEventOrig, it)
                    }
                }
                else {
                    DataResult.Success(result).also {
                        sessionProvider.tracker().onResult(analyticsEventOrig, it)
                    }
                }
            }
            is WsResult.FailureWithResult -> {
                // Error responses get the same optional X-Request-ID handling as successful ones.
                if (config.isReportXRIDHeader)
                    analyticsEvent.result.headers()["X-Request-ID"]?.let {
                        analyticsEventOrig.addProperty("xrid", it)
                    }

                val errorResponseBody = analyticsEvent.result.errorBody()
                // Without an error body, the generic error produced by ErrorEventHelper is
                // returned.
                if (errorResponseBody == null) {
                    DataResult.Failure<D>(analyticsEvent.error).also {
                        sessionProvider.tracker().onResult(analyticsEventOrig, it)
                    }
                }
                else {
                    (try {
                        // The error body is parsed as ErrorWsModel; missing fields become empty
                        // strings in DetailedAbort, and the result is wrapped as WsError rather
                        // than AppError.
                        val failure =
                            Gson().fromJson(
                                errorResponseBody.charStream(),
                                ErrorWsModel::class.java
                            )
                        // Lets the session react to the expired token; the error is still returned
                        if (failure.appExceptionId == "NPVR_HEIMDALL_TOKEN_EXPIRED") {
                            sessionProvider.onTokenExpired()
                        }
                        DataResult.Failure<D>(
                            DataError.WsError(
                                AbortError.DetailedAbort(
                                    failure.internalCode ?: "",
                                    failure.userMessage ?: "",
                                    failure.userCode ?: "",
                                    failure.appExceptionId ?: ""
                                )
                            )
                        )
                    } catch (e: Exception) {
                        // A parse failure, or a null model that makes the field access throw,
                        // falls back to the helper's generic error instead of propagating.
                        DataResult.Failure<D>(analyticsEvent.error)
                    }).also {
                        // The tracker receives whichever failure the try or the catch produced.
                        sessionProvider.tracker().onResult(analyticsEventOrig, it)
                    }
                }
            }
            is WsResult.Failure -> {
                // Plain failures skip header and body handling and return the helper's error
                // unchanged.
                DataResult.Failure<D>(analyticsEvent.error).also {
                    sessionProvider.tracker().onResult(analyticsEventOrig, it)
                }
            }
        }
    }
}
