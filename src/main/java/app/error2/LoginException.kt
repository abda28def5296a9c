/*
 * Represents a login failure as an AppError carrying one of a closed set of LoginError
 * descriptors. The descriptor is passed up to the AppError constructor along with the cause and
 * message, and is also kept here so getType can return it with its narrow type.
 */
package app.error2

import errors.AppError
import errors.ErrorDescriptor

class LoginException(private val type: LoginError, cause: Throwable?, message: String?) :
    AppError(type, cause, message = message) {

    /**
     * Each case returns its own object name as its error value, so the string always matches the
     * case it comes from.
     */
    sealed class LoginError : ErrorDescriptor {
        data object BadCredential : LoginError() {
            override fun toErrorValue(): String = "BadCredential"
        }

        data object PasswordReset : LoginError() {
            override fun toErrorValue(): String = "PasswordReset"
        }

        data object BadLogin : LoginError() {
            override fun toErrorValue(): String = "BadLogin"
        }

        data object AccountLocked : LoginError() {
            override fun toErrorValue(): String = "AccountLocked"
        }

        data object BadPassword : LoginError() {
            override fun toErrorValue(): String = "BadPassword"
        }

        data object BadCountry : LoginError() {
            override fun toErrorValue(): String = "BadCountry"
        }

        data object GetTokenError : LoginError() {
            override fun toErrorValue(): String = "GetTokenError"
        }

        data object GetTokenF5Error: LoginError() {
            override fun toErrorValue(): String = "GetTokenF5Error"
        }

        data object AccountNotAvailable : LoginError() {
            override fun toErrorValue(): String = "AccountNotAvailable"
        }
    }

    /**
     * Returns the descriptor under its sealed LoginError type, so callers can handle every case
     * with an exhaustive when.
     */
    fun getType(): LoginError = type
}
