package com.dalrera.android.services.core.sfr

import android.database.sqlite.SQLiteDatabase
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
 * settings, the splash pictures of the device's language (of the listed size nearest the screen)
 * and the operator's other apps; the pictures the CDN served are stored in the app's CDN database.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CdnRefreshTest {

    @Test
    fun leavingTheAppFetchesTheSplashAndTheOtherAppsFromTheCdn() {
        val app = AppServicesTestEnv.startMainScreen().application
        val pkg = app.packageName
        AppServicesTestEnv.mainScreen.pause().stop()

        val calls = StandInApplication.backends.server.calls
        AppServicesTestEnv.await { Screens.settle(Duration.ofMillis(200)); true.takeIf { "GET /$pkg/crossref/en/cross.json" in calls } }
        assertTrue(calls.toString(), "GET /$pkg/splash_v2/splash.json" in calls)
        // The worker stores each picture before it fetches the other apps: the stored bytes are the
        // CDN stand-in's answer for the picture's path, which it gives only for a listed size.
        val stored = SQLiteDatabase.openDatabase(app.getDatabasePath("cdn-sr.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT language, orientation, image_index, image FROM dalrera_core_sfr_splash_pictures", null).use { c ->
                generateSequence { c.takeIf { it.moveToNext() } }.associate { "${it.getString(0)}/${it.getString(1)}/${it.getInt(2)}" to String(it.getBlob(3)) }
            }
        }
        assertEquals(mapOf(
            "en/portrait/0" to "picture:$pkg:4:en:portrait_splash1.png",
            "en/portrait/1" to "picture:$pkg:4:en:portrait_splash2.png",
        ), stored)
    }
}
