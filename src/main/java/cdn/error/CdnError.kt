/*
 * Wraps an optional error code as an ErrorDescriptor that always asks for the HTTP error to be
 * included.
 */
package cdn.error

import errors.ErrorDescriptor

/**
 * CDN error.
 */
class CdnError internal constructor(
    /**
     * The error code, null if none.
     */
    private val codeError: String?
) : ErrorDescriptor {
    override fun includeHttpError(): Boolean {
        return true
    }

    /**
     * A null code is reported as an empty string. Equality still tells null from empty, so those
     * two errors give the same value but are not equal.
     */
    override fun toErrorValue(): String? {
        return codeError ?: ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CdnError) return false

        if (codeError != other.codeError) return false

        return true
    }

    override fun hashCode(): Int {
        return codeError?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "CdnError(codeError=$codeError)"
    }

}
