/*
 * Lists the authentication error codes and maps an error name to one of them.
 */
package account2

enum class AuthErrorCode {
    BAD_PASSWORD,
    EVENT_VALUE_ERROR_NO_VALID_DATA,
    EVENT_VALUE_ERROR_EMPTY_RESPONSE,
    EVENT_VALUE_ERROR_EMPTY_ERROR_BODY,
    INVALID_CAS_SECRET,
    OTHER_AUTH_ERROR,
    TECHNICAL_EXCEPTION,
    ACCOUNT_LOCKED_EXCEPTION,
    BAD_CREDENTIALS_EXCEPTION,
    BAD_COUNTRY_EXCEPTION,
    EVENT_VALUE_ERROR_NO_VALID_JSON,
    F5_EXCEPTION;

    companion object {
        /**
         * Matches the exact, case-sensitive constant name, so "bad_password" becomes
         * OTHER_AUTH_ERROR.
         */
        fun fromName(error: String): AuthErrorCode = AuthErrorCode.entries.firstOrNull {
            it.name == error
        } ?: OTHER_AUTH_ERROR
    }
}
