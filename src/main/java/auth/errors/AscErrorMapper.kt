/*
 * Turns a failed web-service response into a DataResult.Failure by parsing its error body with
 * Gson as an AscErrorResponseWsModel. Both methods share one fallback: when there is no error
 * body, or parsing yields null or throws, they return a failure wrapping the original
 * wsResult.error. mapAuthFailure classifies the failure by HTTP status into an AscError and can
 * record the server message on an analytics event. mapErrorBody copies the server code and message
 * into an AuthError.DefaultAuthError.
 */
package auth.errors

import account2.AscError
import account2.AuthError
import org.slf4j.LoggerFactory
import com.dalrera.android.services.authent.ws.asc.AscErrorResponseWsModel
import com.dalrera.android.services.authent.ws.asc.AscErrorType
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.google.gson.Gson
import retrofit2.Response
import analytics.AnalyticsEvent

object AscErrorMapper {
    private val logger = LoggerFactory.getLogger(AscErrorMapper::class.java)

    /**
     * A status of 404 with a parsed body becomes BAD_LOGIN, and any other status with a parsed
     * body becomes OTHER; for example, a 500 whose body carries a code keeps that code under
     * OTHER.
     */
    fun mapAuthFailure(
        wsResult: WsResult.FailureWithResult<out Response<*>, out DataError<*>>,
        errorListener: AnalyticsEvent? = null,
    ): DataResult.Failure<Nothing> {
        return wsResult.result.errorBody()?.let { errorBody ->
            try {
                val body = Gson().fromJson(errorBody.charStream(), AscErrorResponseWsModel::class.java)

                // The message is recorded before classification, so the listener receives it even
                // when the status is not 404.
                body?.ascErrorWsModel?.message?.let {
                    errorListener?.put("message", it)
                }

                when {
                    body != null -> {
                        when (wsResult.result.code()) {
                            404 -> DataResult.Failure<Nothing>(
                                DataError.WsError(
                                    error = AscError(
                                        errorType = AscErrorType.BAD_LOGIN,
                                        errorCode = body.ascErrorWsModel?.code
                                    )
                                )
                            )
                            else -> DataResult.Failure<Nothing>(
                                DataError.WsError(
                                    error = AscError(
                                        errorType = AscErrorType.OTHER,
                                        errorCode = body.ascErrorWsModel?.code
                                    )
                                )
                            )
                        }
                    }
                    else -> DataResult.Failure<Nothing>(wsResult.error)
                }
            } catch (exception: Exception) {
                // Any read or parse failure falls back to the original error instead of
                // propagating.
                DataResult.Failure<Nothing>(wsResult.error)
            }
        } ?: DataResult.Failure<Nothing>(wsResult.error)
    }

    fun mapErrorBody(wsResult: WsResult.FailureWithResult<out Response<*>, out DataError<*>>): DataResult.Failure<Nothing> {
        return wsResult.result.errorBody()?.let { errorBody ->
            try {
                val body = Gson().fromJson(errorBody.charStream(), AscErrorResponseWsModel::class.java)
                // A body that parses but has no nested model falls back to the original error, so
                // a DefaultAuthError is built only when the model exists.
                when (val model = body?.ascErrorWsModel) {
                    null -> DataResult.Failure<Nothing>(wsResult.error)
                    else -> {
                        DataResult.Failure<Nothing>(DataError.WsError(
                                error = AuthError.DefaultAuthError(
                                    model.code,
                                    model.message
                                )
                            ))
                    }
                }
            } catch (exception: Exception) {
                DataResult.Failure<Nothing>(wsResult.error)
            }
        } ?: DataResult.Failure<Nothing>(wsResult.error)
    }
}
