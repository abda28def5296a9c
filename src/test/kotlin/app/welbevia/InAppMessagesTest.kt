package app.welbevia

import android.app.NotificationManager
import android.os.Looper
import app.update.AppServicesTestEnv
import app.update.AppServicesTestEnv.await
import app.welbevia.compose.InAppViewModel
import com.dalrera.android.services.welbevia.database.WelbeViaDatabase
import inapp.messages.ButtonAction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The in-app messages as the main screen shows them: the services built as the application builds
 * them, against the messages back end's stand-in; the screen's view model is told the screen the
 * user reached (its navigation route) and publishes that screen's messages.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InAppMessagesTest {

    @Test
    fun `a screen's banner shows, and once closed it stays closed for the launch`() {
        val app = AppServicesTestEnv.start()
        val backend = AppServicesTestEnv.messages
        val viewModel = InAppViewModel()

        viewModel.currentContext = "home"
        val banner = await { viewModel.bannerEventStateFlow.value }
        assertEquals("New: replay", banner.title)
        // The notifications popup asks for notifications that are off; here they are on.
        assertNull(viewModel.popupEventStateFlow.value)

        // The banner is shown before its display is stored; the user reads it first.
        await { runBlocking { WelbeViaDatabase.getInstance(app).inAppMessageDao().getById("msg-replay") } }
        assertEquals(ButtonAction.CloseAction, viewModel.consumeBannerAction())
        assertNull(viewModel.bannerEventStateFlow.value)
        // The close is stored with the display, which the next request sends to the back end.
        await { runBlocking { WelbeViaDatabase.getInstance(app).inAppMessageDao().getById("msg-replay") }?.takeIf { it.dismissed } }

        // The guide triggers the same banner, but it was closed during this launch.
        viewModel.currentContext = "guide"
        await { backend.events.takeIf { "screen:guide" in it } }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(viewModel.bannerEventStateFlow.value)
        assertEquals(listOf("screen:home", "screen:guide"), backend.events.toList())
    }

    @Test
    fun `with notifications off the home popup proposes to turn them on`() {
        val app = AppServicesTestEnv.start()
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val viewModel = InAppViewModel()

        viewModel.currentContext = "home"
        val popup = await { viewModel.popupEventStateFlow.value }
        assertEquals("Stay informed", popup.title)
        assertEquals(ButtonAction.NotifAuthorizationAction, viewModel.consumePopupAction())
        assertNull(viewModel.popupEventStateFlow.value)
    }
}
