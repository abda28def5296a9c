package core

import android.content.Context
import com.dalrera.android.services.alerting.AlertManager
import com.dalrera.android.services.alerting.adapter.DalreraServicesAdapter
import com.dalrera.android.services.alerting.api.AlertHandler
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.platform.interfaces.XmsPushDataService
import config.PollConfigRepository
import deeplink.DeepLinkFactory
import functions.RepositoryGetter
import okhttp3.OkHttpClient

/**
 * The running alerting library (made by sdk.SdkInitializer): its configuration, its alert
 * manager and where it logs its events.
 */
class AppContainer(
    private val config: Config,
    private val alertManager: AlertManager,
    private val servicesAdapter: DalreraServicesAdapter
) {
    /** The app's context, and the first of the job ids the library's background work uses. */
    class Config(val context: Context, val baseJobId: Int)

    /** Logs the library's events through the core services. */
    fun interface EventLogger {
        fun logEvent(event: Event)
    }

    fun getConfig(): Config = config

    fun getAlertManager(): AlertManager = alertManager

    fun getEventLogger(): EventLogger = EventLogger { servicesAdapter.logEvent(it) }

    companion object {
        @Volatile
        private var instance: AppContainer? = null

        /** The running instance; IllegalStateException before the library is set up. */
        fun getInstance(): AppContainer = instance ?: throw IllegalStateException("alerting library not set up")

        fun setInstance(container: AppContainer?) {
            instance = container
        }

        /** The first of the job ids of the library's background work (AlertService uses it + 2). */
        const val BASE_JOB_ID = 4200

        /**
         * Starts the library: the app's alert handler shows the alerts, the push messages are read
         * by [pushDataService], tokens and events go to the core services' repositories, images
         * are downloaded with [httpClient]. Makes both the running AppContainer and
         * AuthentUiDefaults.
         */
        fun start(
            context: Context,
            pushDataService: XmsPushDataService,
            alertHandler: AlertHandler?,
            keyValueRepository: PollConfigRepository?,
            pushRepository: RepositoryGetter<*>,
            eventRepository: RepositoryGetter<*>,
            httpClient: OkHttpClient?
        ): AppContainer {
            val appContext = context.applicationContext
            val adapter = DalreraServicesAdapter(appContext, alertHandler, keyValueRepository, pushRepository, eventRepository)
            val config = Config(appContext, BASE_JOB_ID)
            val deepLinkFactory = DeepLinkFactory()
            val container = AppContainer(config, AlertManager(appContext, pushDataService, adapter, deepLinkFactory), adapter)
            AuthentUiDefaults.setInstance(AuthentUiDefaults(config, adapter, deepLinkFactory, httpClient?.let { AuthentUiDefaults.Http(it) }))
            setInstance(container)
            return container
        }
    }
}
