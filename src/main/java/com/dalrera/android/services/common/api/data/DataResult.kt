package com.dalrera.android.services.common.api.data

/**
 * Result of a data call: the value on success, the error on failure (most often a [DataError],
 * some callers carry their own error type).
 */
sealed class DataResult<out T> {

    class Success<out T>(val result: T) : DataResult<T>()

    class Failure<out T>(val error: Any) : DataResult<T>()
}
