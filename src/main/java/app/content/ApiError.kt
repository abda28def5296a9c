/*
 * Defines the failure kinds an API call can report, each implementing ErrorDescriptor with a
 * string value and a matching toString. Fixed cases return a constant label. GenericError and
 * ServerError build their text from their fields, with a fallback when a field is empty. Because
 * the class is sealed, a `when` over these cases can be exhaustive.
 */
package app.content

import errors.ErrorDescriptor

sealed class ApiError : ErrorDescriptor {

    /**
     * Declared only here and not overridden below, so every case answers true.
     */
    override fun includeHttpError(): Boolean = true


    data object AbortEmptyProfileId : ApiError() {
        override fun toErrorValue(): String = "abort_empty_profile_id"
        override fun toString(): String = "abort_empty_profile_id"

    }

    data object AbortEmptySelectedCustomerId : ApiError() {
        override fun toErrorValue(): String = "abort_empty_selected_customer_id"
        override fun toString(): String = "abort_empty_selected_customer_id"
    }

    data object AbortEmptyToken : ApiError() {
        override fun toErrorValue(): String = "abort_empty_token"
        override fun toString(): String = "abort_empty_token"
    }

    data object NoProfileFoundError : ApiError() {
        override fun toErrorValue(): String = "NoProfileFoundError"
        override fun toString(): String = "NoProfileFoundError"
    }

    data object AbortNotAuthenticated : ApiError() {
        override fun toErrorValue(): String = "abort_not_authenticated"
        override fun toString(): String = "abort_not_authenticated"
    }

    data class GenericError(val message: String) : ApiError() {
        /**
         * An empty message falls back to the fixed label: GenericError("") yields "GenericError",
         * while GenericError("timeout") yields "timeout".
         */
        override fun toErrorValue(): String = if (message.isEmpty()) {
            "GenericError"
        } else {
            message
        }

        override fun toString(): String = if (message.isEmpty()) {
            "GenericError"
        } else {
            message
        }
    }

    data class ServerError(
        val internalCode: String,
        val userMessage: String,
        val userCode: String,
        val appExceptionId: String
    ) : ApiError() {
        override fun toErrorValue(): String {
            // A non-empty appExceptionId wins; only an empty one falls back to userMessage, so
            // internalCode and userCode never reach the value.
            return if (appExceptionId.isEmpty()) {
                userMessage
            } else {
                appExceptionId
            }
        }

        /**
         * Uses the same choice as toErrorValue, so logged text matches the error value.
         */
        override fun toString(): String = if (appExceptionId.isEmpty()) {
            userMessage
        } else {
            appExceptionId
        }
    }

    data class MaxDeviceError(val userMessage: String) : ApiError() {
        /**
         * The value is fixed; userMessage is not returned here and is read only from the field.
         */
        override fun toErrorValue(): String = "MaxDeviceError"
        override fun toString(): String = "MaxDeviceError"
    }

    data class InvalidPromotion(val userMessage: String) : ApiError() {
        override fun toErrorValue(): String = "InvalidPromotion"
        override fun toString(): String = "InvalidPromotion"
    }
}
