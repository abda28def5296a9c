/*
 * Describes a CAS authentication error as an ErrorDescriptor. The create factory maps the raw
 * error name to an AuthErrorCode and keeps both the raw name and the message, and toErrorValue
 * prefers the raw name. Equality and hashing use all three fields.
 */
package account2

import errors.ErrorDescriptor

class CasError(
    val errorCode: AuthErrorCode,
    private val errorCodeOrigin: String? = null,
    val errorMessage: String? = null
) : ErrorDescriptor {

    companion object CasErrorFactory {
        /**
         * An unknown name such as "FOO" becomes OTHER_AUTH_ERROR, but its error value stays "FOO"
         * because the raw name is kept as the origin.
         */
        fun create(error: String, message: String?) =
            CasError(AuthErrorCode.fromName(error), error, message)
    }

    override fun includeHttpError(): Boolean = true

    /**
     * Falls back to the enum name only when the error was built without an origin.
     */
    override fun toErrorValue() = errorCodeOrigin ?: errorCode.name

    override fun toString(): String {
        return "CasError(errorCode=$errorCode, errorCodeOrigin=$errorCodeOrigin, errorMessage=$errorMessage)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CasError) return false

        if (errorCode != other.errorCode) return false
        if (errorCodeOrigin != other.errorCodeOrigin) return false
        if (errorMessage != other.errorMessage) return false

        return true
    }

    override fun hashCode(): Int {
        var result = errorCode.hashCode()
        result = 31 * result + (errorCodeOrigin?.hashCode() ?: 0)
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        return result
    }
}
