/*
 * Runs a Retrofit call through ErrorEventHelper and turns the resulting WsResult into a
 * DataResult, then hands that result to the ReportListener before returning it. Success bodies are
 * checked for emptiness and, when they are a WsModel, for validity. Error bodies are parsed with
 * Gson as AuthentErrorWsModel. When asked, the X-Request-ID header is copied onto the analytics
 * event. buildServiceName separately derives a name string from an endpoint URL by substring
 * matching.
 */
package authent.ws

import org.slf4j.LoggerFactory
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.tv.authent.ws.model.AuthentErrorWsModel
import com.dalrera.android.tv.authent.ws.model.WsModel
import com.google.gson.Gson
import app.error.AppError
import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import app.config2.ReportListener
import retrofit2.Response

internal object AuthentWsHelper {

    private val logger = LoggerFactory.getLogger(AuthentWsHelper::class.java)

    /**
     * Each of the three branches assigns result exactly once, and the same object goes to
     * callback.onResult and to the caller, so the listener always sees the final outcome.
     */
    suspend fun <T> performRequest(
        performance: AnalyticsEvent,
        block: suspend () -> Response<T>,
        storeRequestId: Boolean,
        callback: ReportListener
    ): DataResult<T?> {

        val response = ErrorEventHelper.execute(block, performance)
        val result: DataResult<T?>

        when (response) {

            is WsResult.Success -> {
                // The id is put on the performance event before onResult runs, so the listener
                // receives it; a missing header leaves the event unchanged.
                if(storeRequestId) {
                    response.result.headers()["X-Request-ID"]?.let { requestId -> performance.put("xrid", requestId) }
                }
                // A null body becomes Failure "empty_body". A body that is not a WsModel is always
                // treated as Success.
                result = response.result.body()?.let {
                    if(it is WsModel && !it.isValid) {
                        DataResult.Failure<T>(DataError.AppError(AppError.MessageError("invalid")))
                    } else {
                        DataResult.Success(it)
                    }
                } ?: DataResult.Failure(DataError.AppError(AppError.MessageError("empty_body")))
            }

            is WsResult.FailureWithResult -> {
                if(storeRequestId) {
                    response.result.headers()["X-Request-ID"]?.let { requestId -> performance.put("xrid", requestId) }
                }
                // A null error body keeps the generic response.error. Any exception while reading
                // or mapping the JSON falls back to it as well.
                result = response.result.errorBody()?.let {
                    try {
                        val erorModel = Gson().fromJson(it.charStream(), AuthentErrorWsModel::class.java)
                        // Missing fields in the error JSON become empty strings, so CodedError is
                        // always built with four non-null values.
                        DataResult.Failure(DataError.WsError(AppError.CodedError(erorModel.internalCode ?: "", erorModel.userMessage ?: "", erorModel.userCode ?: "", erorModel.appExceptionId ?: "")))
                    } catch(e: Exception) {
                        DataResult.Failure<T>(response.error)
                    }
                } ?: DataResult.Failure(response.error)
            }

            is WsResult.Failure -> {
                // This branch carries no Response, so no request id can be recorded here.
                result = DataResult.Failure(response.error)
            }
        }

        callback.onResult(performance, result)
        return result
    }

    fun buildServiceName(defaultServiceNamePrefix: String, endPoint: String): String {
        val suffix = when {
            endPoint.contains("-fut.") -> "fut"
            endPoint.contains("-dev.") -> "dev"
            endPoint.contains("-int.") -> "int"
            else -> ""
        }
        return (if (endPoint.contains("cdn.")) "cdn" else defaultServiceNamePrefix) + suffix + if (endPoint.contains("tvportal.example")) "_rbp" else { if(endPoint.contains("-stb")) "_stb" else "" }
    }
}
