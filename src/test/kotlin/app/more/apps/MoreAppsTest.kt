package app.more.apps

import android.content.Intent
import app.base.BaseApplication
import app.base.ResourceIds
import app.channels.LiveJobs
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The more tab's "other apps of the operator" screen lists the applications the CDN publishes for
 * this app (fetched by the CDN worker when the user left the app), in their display order, and a
 * tap on one that is not installed opens its store page.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MoreAppsTest {

    @Test
    fun theOperatorsAppsAreListedInOrderAndOpenTheirStorePage() {
        val main = AppServicesTestEnv.startMainScreen()
        val app = main.application as BaseApplication
        // She leaves the app (its CDN worker fetches the other apps), then comes back.
        AppServicesTestEnv.mainScreen.pause().stop()
        val calls = StandInApplication.backends.server.calls
        AppServicesTestEnv.await { Screens.settle(Duration.ofMillis(200)); true.takeIf { "GET /${app.packageName}/crossref/en/cross.json" in calls } }
        AppServicesTestEnv.mainScreen.restart().resume()

        Screens.click(main, app.getString(com.welvelia.android.gen8.sfr.R.string.nav_more))
        Screens.settle(Duration.ofSeconds(3))
        LiveJobs.layOutUntil(main, app.getString(ResourceIds.settings_applications))
        Screens.click(main, app.getString(ResourceIds.settings_applications))
        Screens.laidOut(main, Duration.ofSeconds(3))
        LiveJobs.layOutUntil(main, "Music")
        // The entries follow the CDN's order field: News (1) above Music (2).
        val texts = Screens.texts(main)
        assertTrue(texts.toString(), texts.indexOf("News") in 0 until texts.indexOf("Music"))

        Screens.click(main, "Music")
        val store = Screens.nextScreen(main, Duration.ofSeconds(5))
        assertEquals(Intent.ACTION_VIEW, store?.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.example.music", store?.dataString)
    }
}
