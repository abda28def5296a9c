package com.dalrera.android.services.core.sfr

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
 * The CDN's data, fetched where the app fetches it: when the user leaves the app, its CDN worker
 * (CoreSfrWorker, run by WorkManager while the device is online) asks the CDN for the splash
 * settings, the splash pictures of the device's language and the operator's other apps.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CdnRefreshTest {

    @Test
    fun leavingTheAppFetchesTheSplashAndTheOtherAppsFromTheCdn() {
        val pkg = AppServicesTestEnv.startMainScreen().packageName
        AppServicesTestEnv.mainScreen.pause().stop()

        val calls = StandInApplication.backends.server.calls
        AppServicesTestEnv.await { Screens.settle(Duration.ofMillis(200)); true.takeIf { "GET /$pkg/crossref/en/cross.json" in calls } }
        assertTrue(calls.toString(), "GET /$pkg/splash_v2/splash.json" in calls)
        val pictures = calls.filter { it.startsWith("GET /$pkg/splash_v2/4/") }
        assertEquals(setOf("en/portrait_splash1.png", "en/portrait_splash2.png"), pictures.map { it.split('/').let { p -> p[4] + "/" + p[6] } }.toSet())
    }
}
