package sdk

import app.client.ClientConfig
import com.dalrera.android.services.alerting.api.AlertHandler
import container.AppContainer

/**
 * Starts the alerting library (core.AppContainer): push messages read through the application
 * settings' push service, alerts shown by the app's handler ([Builder.setTheme]), tokens and
 * events handed to the core services' repositories ([Builder.setContainer]), notification images
 * downloaded with the listener's HTTP client. With [SdkOptions.registerPushToken] the push token
 * is asked for and registered at once.
 */
object SdkInitializer {

    fun newBuilder(): Builder = Builder()

    class Builder {
        private var settings: ClientConfig? = null
        private var container: AppContainer? = null
        private var handler: AlertHandler? = null
        private var options: SdkOptions = SdkOptions(false)
        private var listener: SdkListener? = null

        fun setApplicationSettings(settings: ClientConfig) = apply { this.settings = settings }

        fun setContainer(container: AppContainer) = apply { this.container = container }

        fun setTheme(handler: AlertHandler?) = apply { this.handler = handler }

        fun setOptions(options: SdkOptions) = apply { this.options = options }

        fun setListener(listener: SdkListener) = apply { this.listener = listener }

        /** IllegalStateException when the application settings or the container are missing. */
        fun build(): core.AppContainer {
            val settings = checkNotNull(settings) { "application settings are required" }
            val container = checkNotNull(container) { "container is required" }
            val library = core.AppContainer.start(
                settings.context,
                settings.xmsInjector.pushDataService,
                handler,
                container.keyValueRepository,
                container.pushRepository,
                container.eventRepository,
                listener?.dispatcher,
            )
            if (options.registerPushToken) library.getAlertManager().refreshToken()
            return library
        }
    }
}
