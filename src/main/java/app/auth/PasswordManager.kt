/*
 * Handles password rules and password reset requests by calling the provider that
 * getPasswordWsProvider returns on each call. It also keeps a set of listeners held through soft
 * references.
 */
package app.auth

import account.service.Repository
import account.service.SessionService
import account.service.SessionSettings
import account2.PasswordRule
import session.Listener
import com.dalrera.android.services.authent.ws.asc.PasswordWsProvider
import com.dalrera.android.services.common.api.data.DataResult
import java.lang.ref.SoftReference
import org.slf4j.LoggerFactory

internal class PasswordManager(
    private val authenticationConfig: SessionSettings,
    private val authenticationCallback: Repository,
    private val getPasswordWsProvider: () -> PasswordWsProvider,
) : SessionService {

    private val listeners: ArrayList<SoftReference<Listener>> = ArrayList()

    override suspend fun load(): DataResult<List<PasswordRule>> {
        return getPasswordWsProvider().getPasswordRules()
    }

    override suspend fun sendRequest(login: String, phoneNumber: String): DataResult<Unit> {
        return getPasswordWsProvider().resetPassword(login, phoneNumber)
    }

    /**
     * Adds the listener only when no stored reference currently points to an equal listener.
     * Locking on the list keeps the check and the add together across threads.
     */
    override fun setListener(listener: Listener) {
        synchronized(listeners) {
            if (listeners.none { it.get() == listener }) {
                listeners.add(SoftReference(listener))
            }
        }
    }

    companion object {

        private val logger = LoggerFactory.getLogger(PasswordManager::class.java)
    }
}
