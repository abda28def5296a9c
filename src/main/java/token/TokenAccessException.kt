package token

/**
 * The token of an account could not be read or written.
 */
open class TokenAccessException(cause: Throwable? = null) : Exception(cause)
