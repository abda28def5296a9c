/*
 * Gives each authentication failure a string resource id in errorCode, so callers can choose a
 * message by case. Each case also holds a private displayErrorCode. Most cases set it equal to
 * errorCode, but BadPasswordError, PasswordResetError and BadCredentialsError set it to
 * PROVIDED_CREDENTIAL_FAILED. CheckLineError and OtherError are data classes that carry extra
 * detail.
 */
package auth.result

import app.config4.StringIds

sealed interface AuthError {

  /**
   * Cases can share a value. UserProfilesError, CheckLineError and OtherError all use OTHER_ERROR,
   * so errorCode alone cannot identify the case.
   */
  val errorCode: Int

  data object NetworkError : AuthError {
    override val errorCode: Int = StringIds.NETWORK_ERROR
    private val displayErrorCode: Int = errorCode
  }

  data object UserProfilesError : AuthError {
    override val errorCode: Int = StringIds.OTHER_ERROR
    private val displayErrorCode: Int = errorCode
  }

  data object F5Error : AuthError {
    override val errorCode: Int = StringIds.F5_ERROR
    private val displayErrorCode: Int = errorCode
  }

  data object BadPasswordError : AuthError {
    override val errorCode: Int = StringIds.PASSWORD_WRONG
    private val displayErrorCode: Int = StringIds.PROVIDED_CREDENTIAL_FAILED
  }

  data object PasswordResetError : AuthError {
    override val errorCode: Int = StringIds.AUTHENTICATION_FAILED
    private val displayErrorCode: Int = StringIds.PROVIDED_CREDENTIAL_FAILED
  }

  data object BadLoginError : AuthError {
    override val errorCode: Int = StringIds.IS_LINE_DATA_INCOMPATIBLE2
    private val displayErrorCode: Int = errorCode
  }

  data object AccountNotHandledError : AuthError {
    override val errorCode: Int = StringIds.ACCOUNT_NOT_HANDLED_ERROR
    private val displayErrorCode: Int = errorCode
  }

  data object BadCountryError : AuthError {
    override val errorCode: Int = StringIds.IS_LINE_NOT_SUPPORTED
    private val displayErrorCode: Int = errorCode
  }

  data object BadCredentialsError : AuthError {
    override val errorCode: Int = StringIds.AUTHENTICATION_FAILED
    private val displayErrorCode: Int = StringIds.PROVIDED_CREDENTIAL_FAILED
  }

  data object AccountNotAvailableError : AuthError {
    override val errorCode: Int = StringIds.IS_LINE_DATA_INVALID
    private val displayErrorCode: Int = errorCode
  }

  /**
   * Equality uses the wrapped error, and the shown CheckIfAuthorizedError has no equals of its
   * own.
   */
  data class CheckLineError(val error: CheckIfAuthorizedError) : AuthError {
    override val errorCode: Int = StringIds.OTHER_ERROR
    private val displayErrorCode: Int = errorCode
  }

  data object AccountLockedError : AuthError {
    override val errorCode: Int = StringIds.PASSWORD_LOCKED
    private val displayErrorCode: Int = errorCode
  }

  /**
   * A null debugMessage does not change errorCode.
   */
  data class OtherError(val debugMessage: String?) : AuthError {
    override val errorCode: Int = StringIds.OTHER_ERROR
    private val displayErrorCode: Int = errorCode
  }
}
