package auth.result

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
