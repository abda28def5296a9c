package app.servicescore

import app.client.ClientConfig
import app.executor.AppExecutors2
import app.servicescore.LocalizedLabels
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import com.dalrera.android.services.core.repository.SunDatabaseProvider
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class ServicesCore {

    /**
     * Determines the type of account in use by the user of the app
     */
    enum class AccountType {
        ANONYMOUS, IDENTIFIED,
    }

    /**
     * Builder collecting what is required to initialize the services.
     * User MUST provide a [LocalizedLabels] used to share the security token required by the app.
     */
    class Builder {
        var applicationSettings: ClientConfig? = null
            private set
        var servicesConfig: DalreraServicesCoreConfig? = null
            private set
        var servicesCallback: DalreraServicesCoreCallback? = null
            private set
        var securityTokenCallback: LocalizedLabels? = null
            private set

        // Never assigned here, handed over as is to the repository initialization
        private var repository: SunDatabaseProvider? = null

        fun setApplicationSettings(dalreraApplicationSettings: ClientConfig): Builder {
            applicationSettings = dalreraApplicationSettings
            return this
        }

        fun setSecurityTokenCallback(securityTokenCallback: LocalizedLabels): Builder {
            this.securityTokenCallback = securityTokenCallback
            return this
        }

        fun setServicesCallback(dalreraServicesCoreCallback: DalreraServicesCoreCallback): Builder {
            this.servicesCallback = dalreraServicesCoreCallback
            return this
        }

        fun setServicesConfig(dalreraServicesCoreConfig: DalreraServicesCoreConfig): Builder {
            this.servicesConfig = dalreraServicesCoreConfig
            return this
        }

        /**
         * Throws IllegalStateException for the first missing setting. All four must be set,
         * because initialize relies on them with !! assertions.
         */
        fun build() {
            checkNotNull(applicationSettings) { "DalreraApplicationSettings should be set" }
            checkNotNull(securityTokenCallback) { "SecurityTokenCallback token should be set" }
            checkNotNull(servicesConfig) { "DalreraServicesCoreConfig token should be set" }
            checkNotNull(servicesCallback) { "DalreraServicesCoreCallback token should be set" }

            initialize(this, repository)
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(ServicesCore::class.java)

        /**
         * Building returns nothing, because build() itself runs initialization.
         */
        fun createBuilder(): Builder {
            return Builder()
        }

        /**
         * Only one path leads here, through build(), after its null checks have passed.
         */
        private fun initialize(builder: Builder, repository: SunDatabaseProvider?) {
            // The injector is initialized before the error listener is attached, so executor
            // errors raised during this call do not reach reportInitError. The listener is
            // attached only when appExecutors is an AppExecutors2; otherwise the safe
            // cast yields null and nothing is set.
            ServicesRepositoryInjector.initialize(
                builder.applicationSettings!!,
                builder.securityTokenCallback!!,
                builder.servicesConfig!!,
                builder.servicesCallback!!,
                repository
            )

            // report errors raised by the app executors as initialization errors
            (builder.applicationSettings?.appExecutors as? AppExecutors2)?.setErrorListener {
                reportInitError(builder, it)
            }
        }

        private fun reportInitError(
            servicesBuilder: Builder,
            throwable: Throwable
        ) {
            // The event key is read from a string resource. It is null when the settings or their
            // context is null. The error values 3 and -99 are the same for every failure, and the
            // throwable is added to the key-value store.
            CoreSettingsProvider.getSettings().onEvent(
                Event.newBuilder().typeError().key(
                    servicesBuilder.applicationSettings?.context?.getString(StringResources.INIT_ERROR_EVENT_KEY)
                ).valueError(3, -99).addToKvStore(throwable).build()
            )
        }
    }

}
