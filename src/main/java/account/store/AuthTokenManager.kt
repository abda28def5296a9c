/*
 * Adapts a lower-level token fetcher to the token provider interface. It reads stored passwords
 * through the account manager and reports each login attempt to one optional listener.
 */
package account.store

import account.AccountManager2
import account.TokenProvider
import account.TokenProvider2
import account.TokenProvider2.GetTokenAccountLockedException
import account.TokenProvider2.GetTokenBadCredentialsException
import account.TokenProvider2.GetTokenServerException
import com.dalrera.android.services.account.api.data.BaseAccount
import com.dalrera.android.services.account.api.data.BaseToken
import org.slf4j.LoggerFactory

internal class AuthTokenManager(private val tokenProvider: TokenProvider2, private val accountManagerWrapper: AccountManager2): TokenProvider {

    companion object {
        private val log = LoggerFactory.getLogger(AuthTokenManager::class.java)
    }

    /**
     * Single slot: addListener replaces any previous listener, and passing null silences every
     * callback.
     */
    private var listener: TokenProvider.TokenListener? = null

    override fun addListener(listener: TokenProvider.TokenListener?) {
        this.listener = listener
    }

    override fun fetchToken(account: BaseAccount): BaseToken {
        // The stored password is read before login. On bad credentials, server errors or a locked
        // account, the stored account is removed and the same exception rethrown; other failures
        // leave it stored.
        val password =  this.accountManagerWrapper.getPassword(account)
        try {
            return login(account.login, password)
        }   catch (ex: GetTokenBadCredentialsException) {
            this.accountManagerWrapper.removeAccount(account)
            throw ex
        } catch (ex: GetTokenServerException) {
            this.accountManagerWrapper.removeAccount(account)
            throw ex
        } catch (ex: GetTokenAccountLockedException) {
            this.accountManagerWrapper.removeAccount(account)
            throw ex
        }
    }

    override fun login(login: String, password: String): BaseToken {
        // onComplete fires before the fetch, then exactly one of onError or onLogin follows,
        // depending on whether fetchToken throws; the exception is rethrown unchanged.
        listener?.onComplete(login)
        val token: String?
        try {
            token = tokenProvider.fetchToken(login, password)
        } catch (e: Exception) {
            listener?.onError(login, e)
            throw e
        }
        listener?.onLogin(login, token)
        // The token string is paired with the provider's token key.
        return BaseToken(token, tokenProvider.getTokenKey())
    }

    override fun logout(login: String?) {
        // Nothing to do we create token each time
    }
}
