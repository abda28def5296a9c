/*
 * Holds a web-service outcome as a success, a failure, or a failure that still carries a result;
 * Nothing fills the unused type, so Success and Failure fit any WsResult.
 */
package com.dalrera.android.services.common.api.data

/**
 *  Result of WS
 */
sealed class WsResult<out R, out E> {

    class Success<R: Any>(val result: R) : WsResult<R, Nothing>() {

        override fun toString(): String {
            return ""
        }
    }

    class Failure<E: Any>(val error :E) : WsResult<Nothing, E>() {

        override fun toString(): String {
            return ""
        }
    }

    class FailureWithResult<R: Any, E: Any>(val result: R, val error :E) : WsResult<R, E>() {

        override fun toString(): String {
            return ""
        }
    }
}
