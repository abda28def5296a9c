/*
 * Builds and holds one process-wide PrivacyManager, which lazily creates a ConsentManager and a
 * PrivacyDatabaseManager from the client and privacy settings. Callers fill a Builder, then
 * build() checks the four inputs, constructs the manager, registers a PrivacyLifecycleObserver on
 * the Application and stores the manager as the singleton. getInstance() throws until build() has
 * run. The observer gets a lambda rather than the ConsentManager itself, so the consent manager is
 * not created until that lambda is first invoked.
 */
package app.config4

import android.app.Application
import android.content.Context
import app.client.ClientConfig
import app.privacy.ConsentManager
import app.privacy.PrivacyDatabaseManager
import app.privacy.lifecycle.PrivacyLifecycleObserver
import app.config2.ConfigurationListener
import app.privacy.PrivacyServiceProvider

class PrivacyManager private constructor(
    private val settings: ClientConfig,
    private val privacyConfig: PrivacyConfig,
    private val privacyCallback: PrivacyServiceProvider,
    private val dataServiceListener: ConfigurationListener
) {

    /**
     * Both lazies use Kotlin's default synchronized mode, so each object is built at most once
     * even when several threads ask for it first.
     */
    private val consentManagerLazy by lazy { createConsentManager() }
    private val storageLazy by lazy { createStorage() }

    fun getConsentManager(): ConsentManager {
        return consentManagerLazy
    }

    /**
     * The trailing lambda gives ConsentManager deferred access to storage. The database manager is
     * created on the first call to that lambda, and later calls return the same instance.
     */
    private fun createConsentManager(): ConsentManager {
        return ConsentManager(
            settings,
            privacyConfig,
            privacyCallback,
            dataServiceListener
        ) {
            getStorage()
        }
    }

    private fun getStorage(): PrivacyDatabaseManager {
        return storageLazy
    }

    private fun createStorage(): PrivacyDatabaseManager {
        return PrivacyDatabaseManager(settings)
    }

    fun getPrivacyCallback(): PrivacyServiceProvider {
        return privacyCallback
    }

    fun isCancelConsentAllowed() = privacyConfig.isAllowCancelConsentRequest()

    fun isRequestOptInConsents() = privacyConfig.isRequestOptInConsents()

    fun isRequestOptOutConsents() = privacyConfig.isRequestOptOutConsents()

    class Builder {

        private var settings: ClientConfig? = null
        private var privacyConfig: PrivacyConfig? = null
        private var privacyCallback: PrivacyServiceProvider? = null
        private var dataServiceListener: ConfigurationListener? = null

        fun getApplicationSettings() = settings

        fun getPrivacyCallback() = privacyCallback

        fun getPrivacyConfig() = privacyConfig

        fun getDataServiceListener() = dataServiceListener

        fun setApplicationSettings(dalreraApplicationSettings: ClientConfig) = apply {
            this.settings = dalreraApplicationSettings
        }

        fun setPrivacyConfig(privacyConfig: PrivacyConfig) = apply {
            this.privacyConfig = privacyConfig
        }

        fun setPrivacyCallback(privacyCallback: PrivacyServiceProvider) = apply {
            this.privacyCallback = privacyCallback
        }

        fun setDataServiceListener(privacyDataServiceListener: ConfigurationListener) = apply {
            this.dataServiceListener = privacyDataServiceListener
        }

        // Returns Unit rather than the manager, so read the result through
        // PrivacyManager.getInstance() afterwards. Each further call replaces the stored instance
        // and registers one more lifecycle observer.
        fun build() {
            buildAndRegister(this)
        }
    }

    companion object {

        private var instance: PrivacyManager? = null

        fun getInstance(): PrivacyManager {
            return instance ?: throw IllegalStateException("DalreraPrivacy not initialized")
        }

        /**
         * Checks settings, config, callback and listener in that order and throws
         * IllegalStateException for the first one that is null. Nothing is registered or stored
         * unless all four are set.
         */
        private fun buildAndRegister(builder: Builder) {
            val clientConfig = builder.getApplicationSettings() ?: throw IllegalStateException("DalreraApplicationSettings should be set")
            val privacyConfig = builder.getPrivacyConfig() ?: throw IllegalStateException("DalreraPrivacy.Builder - PrivacyConfig must not be null")
            val privacyCallback = builder.getPrivacyCallback() ?: throw IllegalStateException("DalreraPrivacy.Builder - PrivacyCallback must not be null")
            val dataServiceListener = builder.getDataServiceListener() ?: throw IllegalStateException("DalreraPrivacy.Builder - PrivacyDataServiceListener must not be null")
            val privacyManager = PrivacyManager(clientConfig, privacyConfig, privacyCallback, dataServiceListener)
            // The cast throws ClassCastException if the settings' context returns an application
            // context that is not an Application.
            val applicationContext: Context = privacyManager.settings.context.applicationContext
            (applicationContext as Application).registerActivityLifecycleCallbacks(PrivacyLifecycleObserver {
                privacyManager.getConsentManager()
            })
            instance = privacyManager
        }

        fun createBuilder() = Builder()
    }
}
