package app.more.apps

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import app.config2.ReportListener
import app.theme.ApplicationView
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.CoreTestEnv
import core.sfr.CoreSfrCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Collections

/**
 * The more tab's "other apps of the operator" screen lists the applications the CDN publishes for
 * this app (cached by the CDN module), in their display order, and a tap on one that is not
 * installed opens its store page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@OptIn(ExperimentalTestApi::class)
class MoreAppsTest {

    private val events: MutableList<Event> = Collections.synchronizedList(mutableListOf())

    @Before
    fun start() {
        CoreTestEnv.startCdn(object : CoreSfrCallback {
            override val reportListener = object : ReportListener {
                override fun onEvent(event: Event) { events.add(event) }
            }
        })
        val app = CoreTestEnv.context
        // The host of the screen (the main activity in the app).
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }

    @Test
    fun theOperatorsAppsAreListedInOrderAndOpenTheirStorePage() = runComposeUiTest {
        setContent {
            Gen8ApplicationTheme { ApplicationView(brandName = "Gen8") }
        }
        waitUntil("the CDN's applications", 30_000) {
            onAllNodesWithText("Music").fetchSemanticsNodes().isNotEmpty()
        }
        // The entries follow the CDN's order field: News (1) above Music (2).
        val news = onNodeWithText("News").fetchSemanticsNode().boundsInRoot.top
        val music = onNodeWithText("Music").fetchSemanticsNode().boundsInRoot.top
        assertTrue("News above Music", news < music)
        onNodeWithText("Daily news").assertExists()
        assertEquals(listOf("applications_view"), events.map { it.key })

        onNodeWithText("Music").performClick()
        val started = shadowOf(CoreTestEnv.context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.example.music", started.dataString)
    }
}
