package app.update

import android.app.Application
import app.config2.ConfigurationRepository
import app.config2.ReportListener
import app.inappmessaging.InAppMessagingManager
import app.privacy.PrivacyTestEnv
import app.welbevia.data.WelbeViaDataServiceCallback
import app.welbevia.data.WelbeViaDataServiceConfig
import com.dalrera.android.services.core.CoreTestEnv
import okhttp3.OkHttpClient
import standin.DataFile
import standin.StandInServer
import standin.coreservices.CoreServicesBackend
import standin.welbevia.InAppMessagesBackend

/**
 * What the tests of the dialogs over the main screen share (in-app messages, clock check, update,
 * background restriction, survey): the core services started as the application starts them
 * (CoreTestEnv, whose stand-in server also serves the in-app messages here, with the app's basic
 * credentials), and the in-app messaging service built on them as SfrTvApplication builds it.
 */
object AppServicesTestEnv {

    val messages = InAppMessagesBackend(DataFile.load("welbevia.json").apply {
        getAsJsonObject("credentials").addProperty("user", "gen8")
        getAsJsonObject("credentials").addProperty("password", "gen8-secret")
    })

    private var installed = false

    val server: StandInServer get() = CoreTestEnv.server
    val coreServices: CoreServicesBackend get() = CoreTestEnv.coreServices

    /** Starts the services for the application of the running test and returns it. */
    @Synchronized
    fun start(): Application {
        if (!installed) {
            CoreTestEnv.server.install(messages)
            installed = true
        }
        CoreTestEnv.start()
        // Like the services core, the in-app messaging service is a singleton that outlives the
        // test's application: it is cleared first, so each test starts the way the app does.
        InAppMessagingManager::class.java.getDeclaredField("sharedInstance").apply { isAccessible = true }.set(null, null)
        InAppMessagingManager.builder()
            .settings(CoreTestEnv.settings)
            .config(WelbeViaDataServiceConfig())
            .callback(object : WelbeViaDataServiceCallback {
                override fun getReportListener(): ReportListener = object : ReportListener {}
                override fun getHttpClient(): OkHttpClient = OkHttpClient()
                override fun getConfigurationRepository(): ConfigurationRepository = PrivacyTestEnv.Remote(emptyMap())
                override suspend fun getCustomData(): Any? = null
                override suspend fun isConsentGiven(): Boolean = true
                override suspend fun getTriggerValue(key: String): String? = null
            })
            .build()
        return CoreTestEnv.context
    }
}
