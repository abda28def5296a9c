/*
 * Implements the account gateway on top of per-type authentication components: each call fetches
 * the components for an account type, then drives their stored-account manager and token provider.
 * Creating and updating an account both log out and then log in to get a token. Expected failures
 * come back as an integer result code paired with the exception instead of being thrown. Listing
 * accounts gathers the stored logins of each requested type. All public methods are suspending and
 * switch to the IO dispatcher, so the manager and provider calls run off the caller's thread.
 */
package account.store

import account.AccountGateway
import account.AccountManager2
import account.TokenProvider
import services.Analytics
import services.Analytics.AnalyticsException
import app.account3.AuthenticationComponents
import com.dalrera.android.services.account.api.data.BaseAccount
import com.dalrera.android.services.account.api.data.BaseToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import token.TokenAccessException
import account.TokenProvider2.GetTokenAccountLockedException
import account.TokenProvider2.GetTokenBadCountryException
import account.TokenProvider2.GetTokenBadCredentialsException
import account.TokenProvider2.GetTokenF5Exception
import account.TokenProvider2.GetTokenNetworkException
import account.TokenProvider2.GetTokenOthersException
import account.TokenProvider2.GetTokenServerException
import account.AccountManager2.AccountException
import account.AccountManager2.AddAccountAlreadyExistException
import account.AccountManager2.GenericAccountException

/**
 * Holds no state besides the logger; every call asks the Analytics singleton for fresh components,
 * so each result reflects whatever it returns at that moment.
 */
internal class AccountTokenRepository : AccountGateway {
    companion object {
        private val log = LoggerFactory.getLogger(AccountTokenRepository::class.java)
    }

    override suspend fun createAccount(
        accountType: String,
        login: String,
        password: String
    ): AccountGateway.AccountResult {
        return withContext(Dispatchers.IO) {
            val account: BaseAccount
            val components: AuthenticationComponents
            try {
                // An account type with no obtainable components stops here with code 2, before any
                // stored account is touched.
                components = Analytics.getInstance().getComponents(accountType)
            } catch (e: AnalyticsException) {
                return@withContext AccountGateway.AccountResult(2, e)
            }
            val accountManager: AccountManager2 = components.accountManagerWrapper
            // Set only after addAccount succeeds; the login failure branches below read it to
            // choose between deleteAccount and removeAccount.
            var created = false
            // The stored account is looked up before any login and added when missing; a failed
            // login deletes an added account and forgets an existing one's password. If adding
            // fails, code 4 is returned without contacting the token provider.
            account = try {
                accountManager.findAccount(login)
            } catch (e: AccountException) {
                try {
                    accountManager.addAccount(login, password)
                    created = true
                    // Looked up again after adding so that account refers to the stored record; if
                    // this lookup fails, code 4 is also returned.
                    accountManager.findAccount(login)
                } catch (e2: Exception) {
                    return@withContext AccountGateway.AccountResult(4, e2)
                }
            }
            val tokenManager: TokenProvider = components.tokenManager
            try {
                tokenManager.logout(login)
                // Logout runs before login; on success the stored password is refreshed and the
                // token string is returned in a success result.
                val token: BaseToken = tokenManager.login(login, password)
                accountManager.updateAccount(account, password)
                AccountGateway.AccountResult(login, accountType, token.token)
            } catch (ex: GetTokenBadCredentialsException) {
                try {
                    // Cleanup failures are swallowed so the caller still gets the login's own code
                    // (1 here) rather than a cleanup error; the branches below follow the same
                    // pattern.
                    if (created) accountManager.deleteAccount(login) else accountManager.removeAccount(account)
                } catch (ignored: Exception) {

                }
                AccountGateway.AccountResult(1, ex)
            } catch (ex: GetTokenServerException) {
                try {
                    if (created) accountManager.deleteAccount(login) else accountManager.removeAccount(account)
                } catch (ignored: Exception) {

                }
                AccountGateway.AccountResult(9, ex)
            } catch (ex: GetTokenNetworkException) {
                try {
                    if (created) accountManager.deleteAccount(login) else accountManager.removeAccount(account)
                } catch (ignored: Exception) {

                }
                AccountGateway.AccountResult(8, ex)
            } catch (ex: GetTokenBadCountryException) {
                try {
                    if (created) accountManager.deleteAccount(login) else accountManager.removeAccount(account)
                } catch (ignored: Exception) {

                }
                AccountGateway.AccountResult(7, ex)
            } catch (ex: GetTokenF5Exception) {
                // This branch and the last three return without touching the stored account, so an
                // account added earlier in this call stays stored.
                AccountGateway.AccountResult(10, ex)
            } catch (ex: GetTokenAccountLockedException) {
                try {
                    if (created) accountManager.deleteAccount(login) else accountManager.removeAccount(account)
                } catch (ignored: Exception) {

                }
                AccountGateway.AccountResult(0, ex)
            } catch (ex: TokenAccessException) {
                AccountGateway.AccountResult(3, ex)
            } catch (ex: GetTokenOthersException) {
                AccountGateway.AccountResult(4, ex)
            } catch (ex: AccountException) {
                // Covers an AccountException raised after the token was obtained, for instance by
                // updateAccount; the token is dropped and code 4 returned.
                AccountGateway.AccountResult(4, ex)
            }
        }
    }

    /**
     * Unlike createAccount, logs in before touching storage, so a failed login leaves stored
     * accounts unchanged and storage is only written once a token exists.
     */
    override suspend fun updateAccount(
            accountType: String,
            login: String,
            password: String
    ): AccountGateway.AccountResult {
        return withContext(Dispatchers.IO) {
            val token: BaseToken
            val components: AuthenticationComponents
            val accountManager: AccountManager2
            try {
                components = Analytics.getInstance().getComponents(accountType)
            } catch (e: AnalyticsException) {
                return@withContext AccountGateway.AccountResult(2, e)
            }
            // Login failures return early; once a token is obtained, the call succeeds with it
            // unless the account cannot be stored.
            token = try {
                val tokenManager: TokenProvider = components.tokenManager
                tokenManager.logout(login)
                tokenManager.login(login, password)
            } catch (ex: GetTokenBadCredentialsException) {
                return@withContext AccountGateway.AccountResult(1, ex)
            } catch (ex: GetTokenNetworkException) {
                return@withContext AccountGateway.AccountResult(8, ex)
            } catch (ex: GetTokenServerException) {
                return@withContext AccountGateway.AccountResult(9, ex)
            } catch (ex: GetTokenAccountLockedException) {
                return@withContext AccountGateway.AccountResult(0, ex)
            } catch (ex: TokenAccessException) {
                return@withContext AccountGateway.AccountResult(3, ex)
            } catch (ex: GetTokenOthersException) {
                return@withContext AccountGateway.AccountResult(4, ex)
            } catch (ex: GetTokenBadCountryException) {
                return@withContext AccountGateway.AccountResult(7, ex)
            } catch (ex: GetTokenF5Exception) {
                return@withContext AccountGateway.AccountResult(10, ex)
            }
            accountManager = components.accountManagerWrapper
            // Any AccountException from the lookup or the update lands in the catch below; an add
            // that reports the account already exists is ignored, so the token is still returned.
            try {
                val account: BaseAccount = accountManager.findAccount(login)
                accountManager.updateAccount(account, password)
            } catch (ex: AccountException) {
                // Account not found: add it instead
                try {
                    components.accountManagerWrapper.addAccount(login, password)
                } catch (ignored: AddAccountAlreadyExistException) {

                } catch (e: GenericAccountException) {
                    // Only a generic add failure discards the obtained token, returning code 4.
                    return@withContext AccountGateway.AccountResult(4, e)
                }
            }
            AccountGateway.AccountResult(login, accountType, token.token)
        }
    }

    /**
     * Concatenates the stored logins of each requested type in the given order, and a type
     * repeated in the filter yields its logins twice. Example: filter [a, b] where type a stores x
     * and y and type b has no obtainable components gives [(x, a), (y, a)].
     */
    override suspend fun register(
        filterAccountTypes: ArrayList<String>
    ): List<AccountGateway.TypedAccount> {
        return withContext(Dispatchers.IO) {
            val result = ArrayList<AccountGateway.TypedAccount>()
            for (accountType in filterAccountTypes) {
                val logins = getLogins(accountType)
                for (login in logins) {
                    result.add(AccountGateway.TypedAccount(login, accountType))
                }
            }
            result
        }
    }

    /**
     * Returns an empty list when the type's components cannot be obtained, so one unknown type
     * does not fail the whole register call; other exceptions from getAccounts propagate.
     */
    private fun getLogins(accountType: String): List<String> {
        val list: MutableList<String> = ArrayList()
        try {
            val account: AuthenticationComponents = Analytics.getInstance().getComponents(accountType)
            val accounts = account.accountManagerWrapper.getAccounts()
            for (value in accounts) {
                list.add(value.login)
            }
        } catch (e: AnalyticsException) {

        }
        return list
    }
}
