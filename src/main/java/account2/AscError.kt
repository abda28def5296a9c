/*
 * Describes an error reported by the ASC service as an ErrorDescriptor. It pairs an AscErrorType
 * with an optional raw code, and toErrorValue reports that code when it is present. Equality and
 * hashing use both fields.
 */
package account2

import com.dalrera.android.services.authent.ws.asc.AscErrorType
import errors.ErrorDescriptor

class AscError(
    val errorType: AscErrorType,
    private val errorCode: String?,
) : ErrorDescriptor {

    companion object AscErrorFactory {
        /**
         * Builds an OTHER error whose error value is the fixed code "empty_body".
         */
        fun emptyBody() = AscError(AscErrorType.OTHER, "empty_body")
    }

    override fun includeHttpError(): Boolean = true

    override fun toErrorValue(): String {
        // Falls back to the type's string form when no raw code was given, so the result is never
        // null.
        return errorCode ?: errorType.toString()
    }

    override fun toString(): String {
        return "AscError(ascErrorType=$errorType, ascErrorCode=$errorCode)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AscError) return false

        if (errorType != other.errorType) return false
        if (errorCode != other.errorCode) return false

        return true
    }

    override fun hashCode(): Int {
        var result = errorType.hashCode()
        result = 31 * result + (errorCode?.hashCode() ?: 0)
        return result
    }
}
