package app.welbevia

import android.content.Intent
import app.client.ClientConfig
import app.executor.AppExecutors2
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import app.update.AppServicesTestEnv.await
import com.dalrera.android.services.common.api.data.SunConf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import push.platform.XmsInjector
import push.platform.XmsInjectorConfig
import java.time.Duration

/**
 * An in-app message's action, run by the main screen: the in-app messaging service, on the
 * settings the application gives it (SunConf.Prod: its own endpoint setting), fetches the home screen's banner from the messages back end's
 * stand-in, and the banner's button (a store link) is handled by the main activity.
 */
@RunWith(RobolectricTestRunner::class)
class InAppMessageActionTest {

    @Test
    fun `the banner's button on the main screen opens the store page it names`() {
        val app = RuntimeEnvironment.getApplication()
        // The user gave the statistics consent the in-app messages ask for (the privacy dialog at start).
        AppServicesTestEnv.startInAppMessaging(
            ClientConfig.builder().setContext(app).setSunConf(SunConf.Prod).setAppExecutors(AppExecutors2())
                .setXmsInjector(XmsInjector(app, XmsInjectorConfig(XmsInjectorConfig.PlatformPolicy.FORCE_GMS))).build()
        )
        val main = AppServicesTestEnv.startMainScreen()
        try {
            await { Screens.settle(Duration.ofMillis(200)); "See how".takeIf { it in Screens.texts(main) } }
        } catch (e: IllegalStateException) {
            throw AssertionError("no banner on ${Screens.texts(main)}; calls ${StandInApplication.backends.server.calls.filter { "iam" in it }}", e)
        }

        Screens.click(main, "See how")
        // The link names an application that is not installed: its store page opens.
        val opened = await { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
        assertEquals("https://play.google.com/store/apps/details?id=com.example.replay", opened.dataString)
    }
}
