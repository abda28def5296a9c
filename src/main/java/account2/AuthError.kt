package account2

import errors.ErrorDescriptor

sealed interface AuthError : ErrorDescriptor {

    /**
     * Every AuthError asks for the HTTP error to be included unless it overrides this.
     */
    override fun includeHttpError(): Boolean = true

    /**
     * Default [AuthError] built from an error code and message.
     *
     * Its error value is the [code], or the [message] when the code is empty.
     *
     * @param code Error code
     * @param message Error message
     */
    class DefaultAuthError(val code: String?, val message: String?) : AuthError {

        /**
         * A null code gives "" and never falls back to the message. An empty code with a null
         * message also gives "". For example, code "" with message "x" gives "x".
         */
        override fun toErrorValue(): String = code?.ifEmpty { message } ?: ""

        override fun toString(): String {
            return "DefaultError(code=$code, message=$message)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DefaultAuthError) return false

            if (code != other.code) return false
            if (message != other.message) return false

            return true
        }

        override fun hashCode(): Int {
            var result = code?.hashCode() ?: 0
            result = 31 * result + (message?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Authentication error used when no OTP notification mode (email or sms) is available.
     */
    object OtpNotificationMissingError : AuthError {
        override fun toErrorValue() = "otp_notification_missing"

        override fun toString(): String {
            return "OTPNotificationMissing"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OtpNotificationMissingError) return false

            return true
        }

        /**
         * Any fixed hash is consistent here, because equals matches only this single object.
         */
        override fun hashCode(): Int = 818202463
    }

    /**
     * Non-sealed extension point: subclasses of this class are AuthErrors even though they are
     * declared outside this sealed hierarchy.
     */
    abstract class BaseAuthError : AuthError
}
