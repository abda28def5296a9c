package com.dalrera.android.services.core.sfr

import android.app.Activity
import android.app.Application
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dalrera.android.services.core.CoreTestEnv
import core.sfr.DalreraCoreSfr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The CDN cache is refreshed in the background: the worker the app schedules when it leaves the
 * foreground (CoreSfrWorker) stores the splash settings and pictures, the other applications and the more-info
 * files, which the app then reads from the cache.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CdnRefreshTest {

    @Before
    fun start() {
        CoreTestEnv.startCdn()
    }

    @Test
    fun leavingTheForegroundRefreshesTheCdnCache() {
        val workManager = WorkManager.getInstance(CoreTestEnv.context)
        // The app's last activity stops: the app leaves the foreground and schedules the worker.
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        CoreTestEnv.await(timeoutMs = 30_000, what = "CDN worker", detail = { CoreTestEnv.networkUp() + " " + workManager.getWorkInfosForUniqueWork("fetch_worker").get() }) {
            CoreTestEnv.networkUp()
            workManager.getWorkInfosForUniqueWork("fetch_worker").get().any { it.state == WorkInfo.State.SUCCEEDED }
        }
        val sfr = DalreraCoreSfr.getInstance()
        val pkg = CoreTestEnv.context.packageName

        // Splash: the settings are cached, and each picture of the device's language was fetched.
        assertEquals(4, runBlocking(Dispatchers.IO) { sfr.fetchService.syncSplashSettings() }!!.splashVersion)
        val pictures = CoreTestEnv.server.calls.filter { it.startsWith("GET /$pkg/splash_v2/4/en/") }
        assertEquals(setOf("portrait_splash1.png", "portrait_splash2.png"), pictures.map { it.substringAfterLast('/') }.toSet())
        assertTrue(CoreTestEnv.server.calls.none { it.startsWith("GET /$pkg/splash_v2/4/fr/") })

        // More apps: the other applications of the operator, in their display order.
        val apps = runBlocking(Dispatchers.IO) { sfr.crossRefService.observeCdnDatabase().first() }
        assertEquals(listOf("News", "Music"), apps.map { it.appName })

        // More info: the newest file not above the app's version, in the user's language.
        val url = runBlocking(Dispatchers.IO) { sfr.fetchService.buildFileUrl("mobile", "legal", "en") }
        assertEquals("${CoreTestEnv.server.baseUrl}/$pkg/moreinfo_v2/1.0/en/legal_v1.html", url)
    }
}
