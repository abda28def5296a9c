package messages

import errors.ErrorDescriptor

/**
 * An error the in-app messages back end answered (its message and code), or one found in its
 * answer ("empty_body").
 */
data class ErrorDetail(val message: String?, val code: String? = null) : ErrorDescriptor {
    override fun toErrorValue(): String = code ?: message ?: ""
    override fun includeHttpError(): Boolean = true
}
