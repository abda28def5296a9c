package auth.result

import account.AccountManager2.AccountException
import account.AccountManager2.PasswordResetException
import account.TokenProvider2.GetTokenAccountLockedException as BaseDao2
import account.TokenProvider2.GetTokenBadCountryException as BaseDao
import account.TokenProvider2.GetTokenBadCredentialsException as ConsentsUiState
import account.TokenProvider2.GetTokenF5Exception as AuthentUiDefaults
import account.TokenProvider2.GetTokenNetworkException as CdnWsResultDao
import account.TokenProvider2.GetTokenServerException as AppContainer

/**
 * Every case except NoActiveAccountError carries its exception; as data classes, they compare
 * equal by that payload.
 */
sealed interface AccountFailure {

  data class AccountF5Error(val exception: AuthentUiDefaults) : AccountFailure

  data class AccountBadLoginError(val exception: CdnWsResultDao) : AccountFailure

  data class AccountBadCredentialsError(val exception: ConsentsUiState) : AccountFailure

  data class AccountNotAvailableError(val exception: WrappedException) : AccountFailure

  data class AccountBadPasswordError(val exception: AppContainer) : AccountFailure

  data class AccountBadCountryError(val exception: BaseDao) : AccountFailure

  data class AccountError(val exception: AccountException) : AccountFailure

  data class AccountLockedError(val exception: BaseDao2) : AccountFailure

  data class PasswordResetError(val exception: PasswordResetException) : AccountFailure

  data object NoActiveAccountError : AccountFailure
}
