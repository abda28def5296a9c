/*
 * Application errors that report themselves as an HTTP-related error descriptor, either as a coded
 * error or as a free-text message.
 */
package app.live

import errors.ErrorDescriptor

sealed class AppError : ErrorDescriptor {

    override fun includeHttpError(): Boolean = true

    data class CodedError(val internalCode: String, val fallbackCode: String?, val userCode: String, val appExceptionId: String) : AppError() {

        override fun toErrorValue(): String {
            // An empty appExceptionId falls back to fallbackCode, and a null fallback yields an
            // empty string, for example ("", null) gives "".
            return appExceptionId.ifEmpty { fallbackCode } ?: ""
        }

        override fun toString(): String {
            return appExceptionId.ifEmpty { fallbackCode } ?: ""
        }
    }

    data class MessageError(val message: String) : AppError() {

        override fun toErrorValue(): String {
            // An empty message reports "GenericError" instead, and toString below returns the same
            // value.
            return message.ifEmpty { "GenericError" }
        }

        override fun toString(): String {
            return message.ifEmpty { "GenericError" }
        }
    }
}
