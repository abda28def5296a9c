package sdk

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.client.ClientConfig
import com.dalrera.android.services.alerting.AlertManager
import com.dalrera.android.services.alerting.adapter.DalreraServicesAdapter
import com.dalrera.android.services.alerting.api.AlertHandler
import com.dalrera.android.services.alerting.utils.PushTokenWorker
import container.AppContainer
import core.AuthentUiDefaults
import deeplink.DeepLinkFactory

/**
 * Sets up the alerting library (push messages, local alerts and their notifications) with the
 * app's settings, its alert handler (the notifications' look and channels), the core services'
 * repositories and the HTTP client of its downloads.
 */
class SdkInitializer private constructor() {

    class Builder internal constructor() {
        private var settings: ClientConfig? = null
        private var container: AppContainer? = null
        private var alertHandler: AlertHandler? = null
        private var options = SdkOptions(false)
        private var listener: SdkListener? = null

        fun setApplicationSettings(settings: ClientConfig) = apply { this.settings = settings }
        fun setContainer(container: AppContainer) = apply { this.container = container }
        fun setTheme(alertHandler: AlertHandler) = apply { this.alertHandler = alertHandler }
        fun setOptions(options: SdkOptions) = apply { this.options = options }
        fun setListener(listener: SdkListener) = apply { this.listener = listener }

        /** Starts the library; IllegalStateException without the app's settings. */
        fun build() {
            val settings = settings ?: throw IllegalStateException("alerting library: no application settings")
            val context = settings.context.applicationContext
            val container = container ?: AppContainer()
            val adapter = DalreraServicesAdapter(
                context, alertHandler, container.keyValueRepository, container.pushRepository, container.eventRepository
            )
            val config = core.AppContainer.Config(context, BASE_JOB_ID)
            val deepLinkFactory = DeepLinkFactory()
            val alertManager = AlertManager(context, settings.xmsInjector.pushDataService, adapter, deepLinkFactory)
            core.AppContainer.setInstance(core.AppContainer(config, alertManager, adapter))
            AuthentUiDefaults.setInstance(
                AuthentUiDefaults(config, adapter, deepLinkFactory, listener?.let { AuthentUiDefaults.Http(it.dispatcher) })
            )
            if (options.registerPushToken) {
                WorkManager.getInstance(context).enqueueUniqueWork(
                    PUSH_TOKEN_WORK, ExistingWorkPolicy.KEEP, OneTimeWorkRequestBuilder<PushTokenWorker>().build()
                )
            }
        }
    }

    companion object {
        /** The first job id of the library's background work (AlertService uses BASE_JOB_ID + 2). */
        const val BASE_JOB_ID = 4200
        private const val PUSH_TOKEN_WORK = "alerting_push_token"

        fun newBuilder() = Builder()
    }
}
