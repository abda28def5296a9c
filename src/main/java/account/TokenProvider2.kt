package account

/**
 * fetchToken returns a non-null String, so any failure must come back as a thrown exception.
 */
interface TokenProvider2 {
    /**
     * Gets the token key
     */
    fun getTokenKey(): String?

    /**
     * Fetches a token using the provided username and password
     * @param username : user login
     * @param password : user password
     */
    fun fetchToken(username: String, password: String): String

    @SuppressWarnings("WeakerAccess")
    class GetTokenNetworkException : Exception()

    @SuppressWarnings("WeakerAccess")
    data class GetTokenF5Exception(private val msg: String?) : Exception(msg)

    @SuppressWarnings("WeakerAccess")
    class GetTokenServerException : Exception()

    @SuppressWarnings("WeakerAccess")
    data class GetTokenBadCountryException(private val msg: String?) : Exception(msg)

    @SuppressWarnings("WeakerAccess")
    data class GetTokenBadCredentialsException(private val msg: String?) : Exception(msg)

    /**
     * Only this exception exposes msg publicly. Its siblings keep msg private and rely on
     * Exception.message.
     */
    @SuppressWarnings("WeakerAccess")
    data class GetTokenOthersException(val msg: String?) : Exception(msg)

    data class GetTokenAccountLockedException(private val msg: String?) : Exception(msg)
}
