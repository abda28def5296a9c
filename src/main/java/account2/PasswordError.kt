/*
 * Describes a password error as an ErrorDescriptor that carries a PasswordErrorType, an optional
 * code and an optional message. toErrorValue reports the code, or the type's string form when the
 * code is null. Equality and hashing use all three fields.
 */
package account2

import errors.ErrorDescriptor

class PasswordError(val errorType: PasswordErrorType, val errorCode: String?, val message: String?) : ErrorDescriptor {

    override fun includeHttpError(): Boolean = true

    override fun toErrorValue(): String {
        // The message never affects the error value; it is used only by toString and equality.
        return errorCode ?: errorType.toString()
    }

    override fun toString(): String {
        return "PasswordError(ascErrorType=$errorType, ascErrorCode=$errorCode, message=$message)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PasswordError) return false

        if (errorType != other.errorType) return false
        if (errorCode != other.errorCode) return false
        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        var result = errorType.hashCode()
        result = 31 * result + (errorCode?.hashCode() ?: 0)
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }
}
