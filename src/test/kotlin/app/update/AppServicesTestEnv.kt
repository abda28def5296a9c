package app.update

import android.app.Activity
import android.app.Application
import android.os.Looper
import app.base.BaseApplication
import app.client.ClientConfig
import app.config2.ConfigurationRepository
import app.config2.ReportListener
import app.inappmessaging.InAppMessagingManager
import app.privacy.PrivacyTestEnv
import app.start.Screens
import app.start.StandInApplication
import app.welbevia.data.WelbeViaDataServiceCallback
import app.welbevia.data.WelbeViaDataServiceConfig
import com.dalrera.android.tv.authent.model.VinciLine
import com.dalrera.android.services.core.CoreTestEnv
import com.welvelia.android.gen8.core.Gen8MainActivity
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import standin.DataFile
import standin.StandInServer
import standin.coreservices.CoreServicesBackend
import standin.welbevia.InAppMessagesBackend
import java.time.Duration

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
        startInAppMessaging(CoreTestEnv.settings)
        return CoreTestEnv.context
    }

    /**
     * Builds the in-app messaging service on [settings] as SfrTvApplication builds it, for a user
     * who gave the statistics consent it asks for.
     */
    fun startInAppMessaging(settings: ClientConfig) {
        // Like the services core, the in-app messaging service is a singleton that outlives the
        // test's application: it is cleared first, so each test starts the way the app does.
        InAppMessagingManager::class.java.getDeclaredField("sharedInstance").apply { isAccessible = true }.set(null, null)
        InAppMessagingManager.builder()
            .settings(settings)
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
    }

    /** Waits, running the main looper, until [what] gives a value, and returns it; fails after 10 s. */
    fun <T> await(what: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(20)
        }
        error("timed out")
    }

    /** The user leaves [screen] (the main screen by default) and comes back to it. */
    fun leaveAndComeBack(screen: ActivityController<*> = mainScreen) {
        screen.pause().stop()
        Screens.settle(Duration.ofSeconds(2))
        screen.restart().resume()
    }

    /** Signs the stand-in account in through the app's container on her land line (she also has a mobile line). */
    fun signInOnLandLine(): BaseApplication {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        val lines = app.sessionManager.lineSelectionManager
        runBlocking {
            lines.fetchProfileData("alice@example.test", "Alice2024")
            lines.selectLine(lines.getSupportedLines().filterIsInstance<VinciLine.VinciLandLine>().first())
        }
        return app
    }

    /** The main screen [startMainScreen] started, for the user to leave it and come back. */
    lateinit var mainScreen: ActivityController<Gen8MainActivity>

    /**
     * Signs in a stand-in account through the app's container, then starts the main screen and lets it
     * settle; the consents the line is asked at start are accepted as the user would ([acceptConsents]).
     */
    fun startMainScreen(acceptConsents: Boolean = true): Activity {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        val asked = StandInApplication.backends.server.calls.count { "/iscgu/" in it }
        runBlocking { app.sessionManager.lineSelectionManager.fetchProfileData("alice@example.test", "Alice2024") }
        mainScreen = Robolectric.buildActivity(Gen8MainActivity::class.java).setup()
        val main = mainScreen.get()
        Screens.settle(Duration.ofSeconds(3))
        // The line the app chose for the account may be shown first: the user confirms it.
        val confirm = app.getString(com.welvelia.android.gen8.sfr.R.string.auto_selected_line_confirm)
        if (confirm in Screens.texts(main)) {
            Screens.click(main, confirm)
            Screens.settle(Duration.ofSeconds(3))
        }
        // A line with consents still to give is asked them (a first start of the account; the app's
        // first start in this process: later ones keep what the process holds).
        if (acceptConsents && StandInApplication.backends.server.calls.count { "/iscgu/" in it } > asked) {
            val accept = app.getString(com.welvelia.android.gen8.sfr.R.string.privacy_accept_all)
            val end = System.nanoTime() + Duration.ofSeconds(10).toNanos()
            while (accept !in Screens.texts(main) && System.nanoTime() < end) Screens.settle(Duration.ofMillis(200))
            if (accept in Screens.texts(main)) {
                Screens.click(main, accept)
                Screens.settle(Duration.ofSeconds(1))
            }
        }
        return main
    }
}
