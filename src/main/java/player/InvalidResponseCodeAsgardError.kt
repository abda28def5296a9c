/*
 * Holds an HTTP status plus optional fields decoded from a license error body, and joins them with
 * colons into one error value.
 */
package player

import errors.ErrorDescriptor

data class InvalidResponseCodeAsgardError(val responseCode: Int, var errorCode: String? = null, var appExceptionId: String? = null) : ErrorDescriptor {

    override fun includeHttpError(): Boolean {
        return super.includeHttpError()
    }

    /**
     * For example, status 403 with only appExceptionId "A" gives "403:A"; a missing part is
     * skipped, not left empty.
     */
    override fun toErrorValue(): String {
        var errorValue = "$responseCode"
        if (errorCode != null) {
            errorValue += ":$errorCode"
        }
        if (appExceptionId != null) {
            errorValue += ":$appExceptionId"
        }
        return errorValue
    }
}
