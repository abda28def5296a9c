package com.dalrera.android.services.common.api.data

/**
 * Why a data call failed: an error of the app, an error answered by the web service, a network
 * failure or an HTTP status. [exception] is the cause when there is one.
 */
sealed class DataError<out E>(open val exception: Throwable? = null) {

    class AppError<out E>(error: E, exception: Throwable? = null) : DataError<E>(exception) {
        val appError: E = error
    }

    class WsError<out E>(error: E, exception: Throwable? = null) : DataError<E>(exception) {
        val wsError: E = error
    }

    class NetworkError(override val exception: Throwable) : DataError<Nothing>(exception)

    class HttpError(val code: Int) : DataError<Nothing>()
}

/**
 * The error carried by an [DataError.AppError] or a [DataError.WsError]; null for any other error.
 */
fun getErrorFromDataError(dataError: Any?): Any? = when (dataError) {
    is DataError.AppError<*> -> dataError.appError
    is DataError.WsError<*> -> dataError.wsError
    else -> null
}

@JvmName("getErrorFromDataErrorOf")
fun DataError<*>.getErrorFromDataError(): Any? = getErrorFromDataError(this)
