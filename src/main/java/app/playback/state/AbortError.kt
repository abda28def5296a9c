/*
 * Defines a closed set of abort reasons as ErrorDescriptor values; each case returns the same
 * string from toString() and toErrorValue(), and every case reports includeHttpError() as true.
 */
package app.playback.state

import errors.ErrorDescriptor

sealed class AbortError : ErrorDescriptor {

    data object NotAuthenticatedAbort : AbortError() {
        override fun toString(): String {
            return toErrorValue()
        }

        override fun toErrorValue(): String {
            return "abort_not_authenticated"
        }
    }

    data object EmptyTokenAbort : AbortError() {
        override fun toString(): String {
            return toErrorValue()
        }

        override fun toErrorValue(): String {
            return "abort_empty_token"
        }
    }

    data object EmptySiebelIdAbort : AbortError() {
        override fun toString(): String {
            return toErrorValue()
        }

        override fun toErrorValue(): String {
            return "abort_empty_siebel_id"
        }
    }

    data class DetailedAbort(
        private val internalCode: String,
        val userMessage: String,
        private val userCode: String,
        private val appExceptionId: String
    ) : AbortError() {

        /**
         * Falls back to userMessage when appExceptionId is empty; internalCode and userCode are
         * used only in equality, hashing and copy.
         */
        override fun toString(): String {
            return appExceptionId.ifEmpty { userMessage }
        }

        override fun toErrorValue(): String {
            return appExceptionId.ifEmpty { userMessage }
        }
    }

    /**
     * An empty message turns into "GenericError": MessageAbort("") gives "GenericError", while
     * MessageAbort("x") gives "x".
     */
    data class MessageAbort(private val message: String) : AbortError() {
        override fun toString(): String {
            return message.ifEmpty { "GenericError" }
        }

        override fun toErrorValue(): String {
            return message.ifEmpty { "GenericError" }
        }

    }

    /**
     * Declared once on the sealed parent, so all five cases inherit it.
     */
    override fun includeHttpError() = true
}
