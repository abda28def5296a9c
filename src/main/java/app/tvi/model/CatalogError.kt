/*
 * Sealed set of catalogue errors, each of which turns itself into an error value through
 * toErrorValue, which toString also returns. Every variant answers true to includeHttpError. The
 * parameterless cases are singletons with a fixed name, while the data classes carry text.
 */
package app.tvi.model

import errors.ErrorDescriptor

sealed class CatalogError: ErrorDescriptor {
    data class CodedError(val internalCode: String, val userMessage: String): CatalogError() {
        /**
         * Falls back to the user message only when the internal code is empty; for example, code
         * "" with message "No offer" yields "No offer".
         */
        override fun toErrorValue(): String = internalCode.ifEmpty { userMessage }

        override fun toString(): String = toErrorValue()
        override fun includeHttpError(): Boolean = true
    }
    data class GenericError(val message: String): CatalogError() {
        /**
         * An empty message yields the literal "GenericError".
         */
        override fun toErrorValue(): String = message.ifEmpty { "GenericError" }

        override fun toString(): String = toErrorValue()
        override fun includeHttpError(): Boolean = true
    }

    object EmptyCatalogError: CatalogError() {
        override fun toErrorValue(): String = "EmptyCatalogError"
        override fun toString(): String = toErrorValue()
        override fun includeHttpError(): Boolean = true
    }

    object InvalidOtpCodeError: CatalogError() {
        override fun toErrorValue(): String = "InvalidOtpCodeError"
        override fun toString(): String = toErrorValue()
        override fun includeHttpError(): Boolean = true
    }

    object NoEligibleOptionForSiCodeError: CatalogError() {
        override fun toErrorValue(): String = "NoEligibleOptionForSiCodeError"
        override fun toString(): String = toErrorValue()
        override fun includeHttpError(): Boolean = true
    }

    object NoEligibleOptionForChannelError: CatalogError() {
        override fun toErrorValue(): String = "NoEligibleOptionForChannelError"
        override fun toString(): String = toErrorValue()
        override fun includeHttpError(): Boolean = true
    }

    data class NotEligibleAroError(val message: String): CatalogError() {
        /**
         * The message is stored but is not part of the error value or toString, which are always
         * the fixed name.
         */
        override fun toErrorValue(): String = "NotEligibleAroError"
        override fun toString(): String = toErrorValue()
        override fun includeHttpError(): Boolean = true
    }
}
