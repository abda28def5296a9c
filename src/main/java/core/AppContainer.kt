package core

import android.content.Context
import com.dalrera.android.services.alerting.AlertManager
import com.dalrera.android.services.alerting.adapter.DalreraServicesAdapter
import com.dalrera.android.services.common.api.data.Event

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
    }
}
