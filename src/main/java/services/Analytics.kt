package services

import account.AccountGateway
import account.AccountManager2
import account.PasswordProvider
import account.TokenProvider2
import account.store.AccountManagerWrapper
import account.store.AccountTokenRepository
import account.store.AuthTokenManager
import app.account3.AuthenticationComponents
import app.auth2.AuthEventDispatcher
import app.authentication.DalreraAuthentication
import app.client.ClientConfig
import app.config2.ReportListener
import settings.SettingsHost

/**
 * The accounts library: for each account type registered with the builder it keeps the system
 * account store, the token manager and the providers of that type, and it relays account and
 * token events to the app's listeners.
 */
class Analytics private constructor(
    private val settings: ClientConfig,
    private val settingsHost: SettingsHost?,
    private val providers: Map<String, TokenProvider2>
) {

    private val eventDispatcher = AuthEventDispatcher()

    private val components = HashMap<String, AuthenticationComponents>()

    /**
     * Creates, signs in and lists the accounts of the registered types.
     */
    val accountGateway: AccountGateway = AccountTokenRepository()

    /**
     * Where the account screens and stores report their events.
     */
    val reportListener: ReportListener
        get() = settingsHost?.reportListener ?: object : ReportListener {}

    /**
     * The components of an account type, built on first use; a type that was not registered
     * throws [AnalyticsException].
     */
    @Throws(AnalyticsException::class)
    fun getComponents(accountType: String): AuthenticationComponents = synchronized(components) {
        components.getOrPut(accountType) {
            val provider = providers[accountType] ?: throw AnalyticsException()
            val accountManager = AccountManagerWrapper(settings.context, accountType)
            accountManager.addListener(eventDispatcher)
            // setProvider observes settings LiveData, which only the main thread may do
            settingsHost?.let { android.os.Handler(android.os.Looper.getMainLooper()).post { accountManager.setProvider(it) } }
            val tokenManager = AuthTokenManager(provider, accountManager)
            tokenManager.addListener(eventDispatcher)
            AuthenticationComponents(
                accountManager,
                tokenManager,
                provider as PasswordProvider,
                DalreraAuthentication.getInstance().getSession()
            )
        }
    }

    /**
     * The listener is told of every account added or removed, whatever its type.
     */
    fun setAppsFlyerTracker(listener: AccountManager2.AccountListener) {
        eventDispatcher.addAccountListener(listener)
    }

    class AnalyticsException : Exception()

    class Builder internal constructor() {
        private var settings: ClientConfig? = null
        private var settingsHost: SettingsHost? = null
        private val providers = LinkedHashMap<String, TokenProvider2>()

        fun setApplicationSettings(settings: ClientConfig) = apply { this.settings = settings }

        fun setInfoProvider(settingsHost: SettingsHost) = apply { this.settingsHost = settingsHost }

        /**
         * Registers an account type and the provider that signs its accounts in.
         */
        fun <T> setInAppProvider(accountType: String, provider: T) where T : TokenProvider2, T : PasswordProvider =
            apply { providers[accountType] = provider }

        fun build(): Analytics {
            val config = settings ?: throw IllegalStateException("Analytics.Builder - application settings must be set")
            return Analytics(config, settingsHost, LinkedHashMap(providers)).also { instance = it }
        }
    }

    companion object {
        private var instance: Analytics? = null

        fun newBuilder(): Builder = Builder()

        @JvmStatic
        fun getInstance(): Analytics = instance ?: throw IllegalStateException("Analytics not initialized")
    }
}
