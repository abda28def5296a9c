/*
 * Lists the closed set of account failure outcomes, each wrapping the exception it came from, so a
 * when over AccountFailure can cover every case. Most cases wrap a token-provider exception.
 * AccountError and PasswordResetError wrap account-manager exceptions, AccountNotAvailableError
 * wraps a WrappedException, and NoActiveAccountError carries nothing.
 */
package auth.result

import account.AccountManager2.AccountException
import account.AccountManager2.PasswordResetException
import account.TokenProvider2.GetTokenAccountLockedException
import account.TokenProvider2.GetTokenBadCountryException
import account.TokenProvider2.GetTokenBadCredentialsException
import account.TokenProvider2.GetTokenF5Exception
import account.TokenProvider2.GetTokenNetworkException
import account.TokenProvider2.GetTokenServerException

sealed interface AccountFailure {

  data class AccountF5Error(val exception: GetTokenF5Exception) : AccountFailure

  /**
   * Built from a network exception, not a credentials exception.
   */
  data class AccountBadLoginError(val exception: GetTokenNetworkException) : AccountFailure

  data class AccountBadCredentialsError(val exception: GetTokenBadCredentialsException) : AccountFailure

  data class AccountNotAvailableError(val exception: WrappedException) : AccountFailure

  /**
   * Built from a server exception.
   */
  data class AccountBadPasswordError(val exception: GetTokenServerException) : AccountFailure

  data class AccountBadCountryError(val exception: GetTokenBadCountryException) : AccountFailure

  data class AccountError(val exception: AccountException) : AccountFailure

  data class AccountLockedError(val exception: GetTokenAccountLockedException) : AccountFailure

  data class PasswordResetError(val exception: PasswordResetException) : AccountFailure

  data object NoActiveAccountError : AccountFailure
}
