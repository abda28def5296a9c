/*
 * Runs the signed-in main screen under Robolectric with a paused looper. Each test opens the More
 * tab through openMoreTab, taps entries through tap, and then checks one of three things: the
 * texts on screen, the values the service locator stores, or the intents the shadow application
 * recorded. Nothing on the paused main looper runs until the test settles or lays out the screen,
 * so every step that changes a screen is followed by such a wait. Stored settings are not written
 * at once, so the tests poll them until a deadline instead of reading them once.
 */
package app.more

import android.app.Activity
import android.app.NotificationManager
import android.provider.Settings
import androidx.appcompat.app.AppCompatDelegate
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Requirements
import app.base.BaseApplication
import app.base.ResourceIds
import app.channels.LiveJobs
import app.client.ServiceLocator
import app.phone.PhoneNumber
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.dalrera.android.tv.authent.model.VinciLine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.time.Duration

/** The more tab lists its entries (favourites, purchases, radios, TV options...) and opens its settings screens. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MoreTabTest {

    /**
     * A getter runs on each use, so this is always the application Robolectric set up for the
     * current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as BaseApplication

    /** Starts the main screen signed in and opens its "More" tab from the bottom bar. */
    private fun openMoreTab(): Activity {
        val main = AppServicesTestEnv.startMainScreen()
        Screens.click(main, app.getString(com.welvelia.android.gen8.sfr.R.string.nav_more))
        Screens.settle(Duration.ofSeconds(3))
        // The tab's list is built after the click, so texts read before the version entry is laid
        // out could miss the entries.
        LiveJobs.layOutUntil(main, app.getString(ResourceIds.settings_version))
        return main
    }

    /** Taps [text] on [main]'s screen and lets the screen it opens settle. */
    private fun tap(main: Activity, text: String) {
        Screens.click(main, text)
        // Two seconds let the screen that the tap opens build before its texts are read.
        Screens.settle(Duration.ofSeconds(2))
    }

    @Test
    fun moreTabListsItsEntries() {
        val texts = Screens.texts(openMoreTab())
        // The contents entries are picture cards: their titles are the pictures' descriptions.
        val entries = listOf(ResourceIds.settings_favorites, ResourceIds.settings_purchases).map { "[${app.getString(it)}]" }
        assertTrue(texts.toString(), texts.containsAll(entries))
        // The TV options shop: the CDN's service configuration authorises the line, the remote configuration enables it.
        assertTrue(texts.toString(), app.getString(ResourceIds.more_section_tvi) in texts)
    }

    @Test
    fun theVersionScreenShowsTheAppsVersion() {
        val main = openMoreTab()
        tap(main, app.getString(ResourceIds.settings_version))
        val version = app.sessionManager.config.appVersion
        val texts = Screens.texts(main)
        // The app's name and version can share one text, so this looks for a single text that
        // holds both.
        assertTrue(texts.toString(), texts.any { app.getString(ResourceIds.appName) in it && version in it })
    }

    @Test
    fun theThemeChosenIsAppliedAndKeptForTheNextStart() {
        val main = openMoreTab()
        tap(main, app.getString(ResourceIds.settings_theme))
        tap(main, app.getString(ResourceIds.themeOptionDark))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The default night mode changes at once, but the stored value may come later, so this
        // polls for up to 5 s, settling 100 ms each turn. A missing key reads as -100, which is
        // not MODE_NIGHT_YES, so the loop keeps going.
        val end = System.currentTimeMillis() + 5_000
        while (ServiceLocator.getService(app).getInt("settings", "night_mode", -100) != AppCompatDelegate.MODE_NIGHT_YES &&
            System.currentTimeMillis() < end) Screens.settle(Duration.ofMillis(100))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, ServiceLocator.getService(app).getInt("settings", "night_mode", -100))
    }

    @Test
    fun theNotificationsScreenOpensTheSystemSettingWhenTheyAreOff() {
        // Notifications are turned off before the tab opens, so the screen shows its hidden-banner
        // status and its settings button.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val main = openMoreTab()
        tap(main, app.getString(ResourceIds.settings_notifications))
        // The status may be part of a longer text, so it is searched for in all the texts joined
        // together.
        assertTrue(app.getString(ResourceIds.notificationsStatusWhenBannerHidden) in Screens.texts(main).joinToString())
        Screens.click(main, app.getString(ResourceIds.notificationsSettingsButton))
        // The shadow application records the started intent instead of opening the system
        // settings.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.action)
        assertEquals(app.packageName, opened.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun thePrivacyScreensCloseButtonIsDescribedAsSuchAndClosesIt() {
        val main = openMoreTab()
        tap(main, app.getString(ResourceIds.settings_privacy))
        val close = app.getString(com.welvelia.android.gen8.sfr.R.string.close)
        // await ends once the block returns non-null; true.takeIf stays null until the close
        // button's description is on screen.
        AppServicesTestEnv.await { Screens.settle(Duration.ofMillis(200)); true.takeIf { "[$close]" in Screens.texts(main) } }
        tap(main, close)
        AppServicesTestEnv.await { Screens.settle(Duration.ofMillis(200)); true.takeIf { "[$close]" !in Screens.texts(main) } }
    }

    @Test
    fun theSecurityScreenShowsItsAdvice() {
        val main = openMoreTab()
        tap(main, app.getString(ResourceIds.settings_about_security))
        val texts = Screens.texts(main)
        assertTrue(texts.toString(), app.getString(ResourceIds.security_title_playsafe) in texts)
        // The theme entry is gone, which shows that the security screen has covered the More list.
        assertFalse(texts.toString(), app.getString(ResourceIds.settings_theme) in texts)
    }

    @Test
    fun theVideoModeChosenIsSavedAndExcludesTheOther() {
        val main = openMoreTab()
        tap(main, app.getString(ResourceIds.settings_video_mode))
        val settings = ServiceLocator.getService(app)
        // The setting is written on the disk thread: wait for it.
        tap(main, app.getString(ResourceIds.F8))
        // The first mode has to be stored before the second is chosen; otherwise the next check
        // could pass on a stale value.
        AppServicesTestEnv.await { true.takeIf { settings.getBoolean("settings", "player_mode_level3", false) } }
        // Choosing the other mode saves it and clears the first.
        tap(main, app.getString(ResourceIds.G8))
        AppServicesTestEnv.await {
            // Here level3 defaults to true, so a missing key fails the check; only an explicit
            // false counts as cleared.
            true.takeIf { settings.getBoolean("settings", "player_mode_playready", false) && !settings.getBoolean("settings", "player_mode_level3", true) }
        }
    }

    @Test
    fun theDownloadSettingChosenIsSavedAndGivenToTheDownloads() {
        val main = openMoreTab()
        tap(main, app.getString(ResourceIds.settings_downloads))
        tap(main, app.getString(com.welvelia.android.gen8.sfr.R.string.download_settings_section_title))
        tap(main, app.getString(ResourceIds.R1))
        val settings = ServiceLocator.getService(app)
        AppServicesTestEnv.await { true.takeIf { settings.getBoolean("settings", "download_data_allow", false) } }
        // Downloads over mobile data allowed: the download service is told any network will do.
        val told = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.action == DownloadService.ACTION_SET_REQUIREMENTS }
        // NETWORK asks for any connection, mobile data included.
        assertEquals(Requirements.NETWORK, told?.getParcelableExtra<Requirements>(DownloadService.KEY_REQUIREMENTS)?.requirements)
    }

    @Test
    fun theSubscribedOptionsShowTheErrorOfAReloadNotTheOptionsFoundBefore() {
        val main = openMoreTab()
        // The land line has subscribed an option: the subscribed options list it.
        val lines = app.sessionManager.lineSelectionManager
        val landLine = PhoneNumber.Landline("0100000001", "siebel-alice-1", "SFR")
        val tvi = app.sessionManager.tviDataService
        runBlocking {
            lines.selectLine(lines.getSupportedLines().filterIsInstance<VinciLine.VinciLandLine>().single())
            tvi.checkOtp(landLine)
            tvi.subscribeOption(landLine, "OPT-CINE", "OPT-CINE-12M", StandInApplication.backends.tvi.sentCodes.last().code)
        }
        tap(main, app.getString(ResourceIds.settings_subscribe_options))
        LiveJobs.layOutUntil(main, "Cinema Premium")
        assertTrue(Screens.texts(main).toString(), "Cinema Premium" in Screens.texts(main))
        // The mobile line, whose options the back end refuses, is chosen; the screen turns and loads again.
        runBlocking { lines.selectLine(lines.getSupportedLines().filterIsInstance<VinciLine.VinciMobileLine>().single()) }
        // Recreating the activity makes the options screen load again, now for the mobile line.
        // get() returns the new instance, so later reads use it and not main.
        val turned = AppServicesTestEnv.mainScreen.recreate().get()
        val error = app.getString(ResourceIds.genericError)
        LiveJobs.layOutUntil(turned, error)
        val texts = Screens.texts(turned)
        assertTrue(texts.toString(), error in texts)
        // The refused reload must show its error without keeping the options found for the land
        // line.
        assertFalse(texts.toString(), "Cinema Premium" in texts)
    }
}
