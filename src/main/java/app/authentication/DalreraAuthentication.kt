/*
 * Keeps one process-wide authentication object that callers build through a Builder holding a
 * SessionSettings and a Repository. validate() checks the CAS settings, then stores the instance,
 * and getInstance() throws until that has happened. Every service the instance hands out is
 * created lazily from that same config and callback, so each accessor returns one shared object
 * for the life of the instance. The password manager and the reset-password source get a lambda
 * instead of the password web-service provider itself, so that provider is built only when one of
 * them first calls it.
 */
package app.authentication

import account.service.Repository
import account.service.SessionService
import account.service.SessionSettings
import account.service.UserService
import app.auth.PasswordManager
import app.auth.AuthenticationManager
import app.auth.WsClient
import app.auth.resetpassword.ResetPasswordOtpParameter
import app.auth.resetpassword.ResetPasswordOtpRemoteSource
import app.contracts.OtpDataService
import auth.rescue.model.RescueWebServiceProvider
import com.dalrera.android.services.authent.ws.asc.PasswordWsProvider

class DalreraAuthentication private constructor(
    val authenticationConfig: SessionSettings,
    val authenticationCallback: Repository
) {

    companion object {
        /**
         * Stays null until Builder.validate() reaches initialize; a later validate() replaces it
         * with a new object whose lazy services are created again from scratch.
         */
        private var instance: DalreraAuthentication? = null

        /**
         * Callers must run newBuilder().setConfig(..).setCallback(..).validate() first, or this
         * throws IllegalStateException.
         */
        fun getInstance(): DalreraAuthentication {
            return instance ?: throw IllegalStateException("DalreraAuthentication not initialized")
        }

        fun newBuilder(): Builder {
            return Builder()
        }

        private fun initialize(builder: Builder) {
            // Missing fields are found here, after the CAS check, so a builder with no config
            // passes validate's version check and fails on this line instead.
            val config = builder.getConfig() ?: throw IllegalStateException("DalreraAuthentication.Builder - authenticationConfig must not be null")
            val callback = builder.getCallback() ?: throw IllegalStateException("DalreraAuthentication.Builder - authenticationCallback must not be null")
            instance = DalreraAuthentication(
                authenticationConfig = config,
                authenticationCallback = callback
            )
        }

        class Builder {

            private var callback: Repository? = null
            private var config: SessionSettings? = null

            fun getCallback(): Repository? {
                return callback
            }

            fun getConfig(): SessionSettings? {
                return config
            }

            fun setCallback(callback: Repository): Builder {
                this.callback = callback
                return this
            }

            fun setConfig(config: SessionSettings): Builder {
                this.config = config
                return this
            }

            /**
             * Parsing version of cas
             */
            fun validate() {
                // Versions are matched as exact strings: only 3, 3.1 and 3.2 require wsIdUrl and
                // then wsIdSecretKey. A version of 3.0, a null casAuthConfig or a null config
                // matches nothing and skips the check.
                when (config?.casAuthConfig?.casVersion) {
                    "3", "3.1", "3.2" -> {
                        // checking if secret login and secret pwd are provided
                        config?.casAuthConfig?.wsIdUrl ?: throw IllegalArgumentException("DalreraAuthentication.Builder - Secret login is needed for Cas v3")
                        config?.casAuthConfig?.wsIdSecretKey ?: throw IllegalArgumentException("DalreraAuthentication.Builder - Secret pwd is needed for Cas v3")
                    }
                    // noop
                }

                // Runs only after the CAS checks pass, so an invalid CAS v3 setup throws and
                // leaves any earlier instance in place.
                initialize(this)
            }
        }

        /**
         * This creates app wide session
         */
        private fun createSession(auth: DalreraAuthentication): PasswordManager {
            // The lambda defers the lazy passwordWsProvider until PasswordManager invokes it, and
            // it yields the same object that the reset-password source uses.
            return PasswordManager(
                authenticationConfig = auth.authenticationConfig,
                getPasswordWsProvider = { auth.getPasswordWsProvider() },
                authenticationCallback = auth.authenticationCallback
            )
        }

        private fun createPasswordProvider(auth: DalreraAuthentication): AuthenticationManager {
            // Builds the AuthenticationManager that getSession() returns as a UserService.
            return AuthenticationManager(authenticationConfig = auth.authenticationConfig, authenticationCallback = auth.authenticationCallback)
        }

        private fun createPasswordWsProvider(auth: DalreraAuthentication): PasswordWsProvider {
            return PasswordWsProvider(authenticationConfig = auth.authenticationConfig, authenticationCallback = auth.authenticationCallback)
        }

        private fun createService(auth: DalreraAuthentication): RescueWebServiceProvider {
            return RescueWebServiceProvider(authenticationConfig = auth.authenticationConfig, authenticationCallback = auth.authenticationCallback)
        }

        private fun createResetService(auth: DalreraAuthentication): OtpDataService<ResetPasswordOtpParameter> {
            // Shares the same deferred password web-service provider that PasswordManager
            // receives.
            return ResetPasswordOtpRemoteSource(passwordWsProvider = { auth.getPasswordWsProvider() })
        }

        private fun createTokenService(auth: DalreraAuthentication): WsClient {
            // Both WS clients wrap the one lazily built RescueWebServiceProvider, so creating
            // either client also creates that provider.
            return WsClient(wsProvider = auth.getService())
        }

        private fun createAccountWs(auth: DalreraAuthentication): WsClient {
            return WsClient(wsProvider = auth.getService())
        }

    }

    // -- Session
    private val session by lazy { createPasswordProvider(this) }

    /**
     * App wide component
     */
    fun getSession(): UserService {
        // The first call builds an AuthenticationManager through createPasswordProvider, and later
        // calls return that same object.
        return session
    }

    /**
     * Built by createSession, so this holds the PasswordManager that getSessionProvider() exposes
     * as a SessionService.
     */
    private val sessionProvider by lazy { createSession(this) }

    fun getSessionProvider(): SessionService {
        return sessionProvider
    }

    /**
     * Backs getService() and is also created indirectly the first time tokenService or accountWs
     * is read.
     */
    private val service by lazy { createService(this) }

    private val tokenService by lazy { createTokenService(this) }

    private val accountWs by lazy { createAccountWs(this) }

    /**
     * Visible only inside this module; it returns the single provider shared by both WS clients.
     */
    internal fun getService(): RescueWebServiceProvider {
        return service
    }

    /**
     * Renames the generated JVM getter so its signature stays distinct from the explicit
     * getPasswordWsProvider() below.
     */
    @get:JvmName("lazyPasswordWsProvider")
    private val passwordWsProvider by lazy { createPasswordWsProvider(this) }

    private fun getPasswordWsProvider(): PasswordWsProvider {
        return passwordWsProvider
    }

    // -- Reset password service
    @get:JvmName("lazyResetStore")
    private val resetStore by lazy { createResetService(this) }

    /**
     * Returns the same ResetPasswordOtpRemoteSource on every call for this instance; its JVM
     * getter is renamed to avoid clashing with this method.
     */
    fun getResetStore(): OtpDataService<ResetPasswordOtpParameter> {
        return resetStore
    }
}
