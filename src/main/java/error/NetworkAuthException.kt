package error

import token.TokenAccessException

/**
 * The sign-in service could not be reached; [cause] is the network failure.
 */
class NetworkAuthException(cause: Throwable?) : TokenAccessException(cause)
