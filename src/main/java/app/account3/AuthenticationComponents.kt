/*
 * Holds an AccountManager2, a TokenProvider, a PasswordProvider and a UserService together; only
 * the first two are readable from outside.
 */
package app.account3

import account.AccountManager2
import account.PasswordProvider
import account.TokenProvider
import account.service.UserService

class AuthenticationComponents(
    val accountManagerWrapper: AccountManager2,
    val tokenManager: TokenProvider,
    private val passwordProvider: PasswordProvider,
    private val userProfileManager: UserService
) {

}
