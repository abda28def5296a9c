package token

/**
 * The token of an account could not be read or written.
 */
class TokenAccessException : Exception()
