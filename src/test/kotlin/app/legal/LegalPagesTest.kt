package app.legal

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.base.BaseApplication
import app.base.ResourceIds
import app.channels.LiveJobs
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The more tab's legal notice opens on the address the legal view model builds from the CDN's
 * more-info files, in the user's language (here French): the app builds its CDN module without the
 * worker's more-info fetch, so the page fetches the files' list when it opens.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "fr")
class LegalPagesTest {

    @Test
    fun theLegalNoticeOpensOnItsCdnFileInTheUsersLanguage() {
        val main = AppServicesTestEnv.startMainScreen()
        val app = main.application as BaseApplication
        Screens.click(main, app.getString(com.welvelia.android.gen8.sfr.R.string.nav_more))
        Screens.settle(Duration.ofSeconds(3))
        LiveJobs.layOutUntil(main, app.getString(ResourceIds.settings_legal))
        Screens.click(main, app.getString(ResourceIds.settings_legal))

        val page = AppServicesTestEnv.await {
            Screens.laidOut(main, Duration.ofMillis(200))
            webViews(main.window.decorView).firstNotNullOfOrNull { shadowOf(it).lastLoadedUrl }
        }
        assertEquals("${StandInApplication.backends.server.baseUrl}/${app.packageName}/moreinfo_v2/1.0/fr/mentions.html", page)
    }

    private fun webViews(view: View): List<WebView> =
        if (view is WebView) listOf(view) else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } }.orEmpty()
}
