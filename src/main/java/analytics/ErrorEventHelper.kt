package analytics

import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.WsResult
import errors.ErrorDescriptor
import retrofit2.Response
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs web-service calls for the repositories and describes their errors in analytics events.
 *
 * [execute] runs the call and times it into the event: a Retrofit [Response] that is not
 * successful gives [WsResult.FailureWithResult] with a [DataError.HttpError], any other value
 * gives [WsResult.Success]; a thrown [IOException] gives [WsResult.Failure] with a
 * [DataError.NetworkError], any other exception except a [CancellationException] (which is rethrown)
 * an [DataError.AppError] carrying it. The other
 * run functions are the names callers use for [execute].
 */
object ErrorEventHelper {

    private const val KV_KEY_HTTP = "http"

    suspend fun <R> execute(block: suspend () -> R, event: AnalyticsEvent?): WsResult<R & Any, DataError<*>> {
        val start = System.currentTimeMillis()
        event?.httpCode = null
        val result: WsResult<R & Any, DataError<*>> = try {
            val response = block()
            when {
                response == null -> WsResult.Failure(DataError.AppError("empty_response"))
                response is Response<*> && !response.isSuccessful -> {
                    event?.httpCode = response.code()
                    WsResult.FailureWithResult(response, DataError.HttpError(response.code()))
                }
                else -> {
                    if (response is Response<*>) event?.httpCode = response.code()
                    WsResult.Success(response)
                }
            }
        } catch (e: IOException) {
            WsResult.Failure(DataError.NetworkError(e))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            WsResult.Failure(DataError.AppError(e.javaClass.simpleName, e))
        }
        event?.durationInMs = System.currentTimeMillis() - start
        return result
    }

    suspend fun <R> executeWsCall(request: suspend () -> R, event: AnalyticsEvent?) = execute(request, event)

    suspend fun <R> executeTracked(request: suspend () -> R, event: AnalyticsEvent?) = execute(request, event)

    suspend fun <R> runWsCall(request: suspend () -> R, event: AnalyticsEvent?) = execute(request, event)

    suspend fun <R> callWebService(request: suspend () -> R, event: AnalyticsEvent?) = execute(request, event)

    suspend fun <R> call(request: suspend () -> R, event: AnalyticsEvent?) = execute(request, event)

    suspend fun <R> safeCall(request: suspend () -> R, event: AnalyticsEvent?) = execute(request, event)

    /**
     * Sets the builder's value from the error ("http:404", "net", "ws:<value>", "app:<value>")
     * and adds its exception. For an error that asks for it ([ErrorDescriptor.includeHttpError]),
     * the HTTP status the [report]'s call got is added under "http".
     */
    fun fromDataError(builder: Event.Builder, dataError: DataError<*>, report: AnalyticsEvent?): Event.Builder {
        when (dataError) {
            is DataError.HttpError -> builder.valueError(Event.VALUE_TYPE_HTTP, dataError.code)
            is DataError.NetworkError -> builder.valueErrorNetwork()
            is DataError.WsError -> {
                builder.valueError(Event.VALUE_TYPE_WEBSERVICE, describe(dataError.wsError))
                addHttpCode(builder, dataError.wsError, report)
            }
            is DataError.AppError -> {
                builder.valueError(Event.VALUE_TYPE_APP, describe(dataError.appError))
                addHttpCode(builder, dataError.appError, report)
            }
        }
        dataError.exception?.let { builder.addToKvStore(it) }
        return builder
    }

    fun addDataError(builder: Event.Builder, dataError: DataError<*>): Event.Builder =
        fromDataError(builder, dataError, null)

    private fun describe(error: Any?): String? =
        if (error is ErrorDescriptor) error.toErrorValue() else error?.toString()

    private fun addHttpCode(builder: Event.Builder, error: Any?, report: AnalyticsEvent?) {
        val code = report?.httpCode
        if (code != null && error is ErrorDescriptor && error.includeHttpError()) {
            builder.addToKvStore(KV_KEY_HTTP, code.toString())
        }
    }
}

/** [ErrorEventHelper.execute] as a top-level function. */
suspend fun <R> execute(block: suspend () -> R, event: AnalyticsEvent?) = ErrorEventHelper.execute(block, event)

/** Runs this call through [ErrorEventHelper.execute] with [event]. */
suspend fun <R> (suspend () -> R).runRequest(event: AnalyticsEvent?) = ErrorEventHelper.execute(this, event)
