package app.welbevia

import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import app.update.AppServicesTestEnv.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

/**
 * An in-app message from the start: with the statistics consent given at start, the app's in-app
 * messaging service fetches the launch's messages and the home screen's banner from the messages
 * back end's stand-in; the main screen shows it, its button (a link to the app's Replay page) is
 * handled by the main activity, which opens that page, and the action is reported to the core services.
 */
@RunWith(RobolectricTestRunner::class)
class InAppMessageActionTest {

    @Test
    fun `the banner's button on the main screen opens the app's page it links to`() {
        val backends = StandInApplication.backends
        val main = AppServicesTestEnv.startMainScreen()
        // The statistics consent given at start counts once the user has left the app and come back
        // (the app then keeps the line's privacy session, after the in-app messages' launch check has
        // run): the messages are fetched from the second return on.
        repeat(2) {
            AppServicesTestEnv.leaveAndComeBack()
            await<Any> { Screens.settle(Duration.ofMillis(200)); backends.coreServices.tags.firstOrNull() }
        }
        // The user goes to the guide and back home: the home screen's event brings its banner.
        Screens.click(main, "TV guide")
        Screens.settle(Duration.ofSeconds(1))
        Screens.click(main, "Home")
        try {
            await { Screens.settle(Duration.ofMillis(200)); "See how".takeIf { it in Screens.texts(main) } }
        } catch (e: IllegalStateException) {
            throw AssertionError("no banner on ${Screens.texts(main)}; calls ${backends.server.calls.filter { "iam" in it }}", e)
        }
        // Fetched for the launch and for the home screen's event.
        assertEquals(listOf(true, true), listOf("initialize", "onEvent").map { path -> backends.server.calls.any { "iam/v1/$path" in it } })

        Screens.click(main, "See how")
        // The link names the Replay page of the Replay & VOD tab: it opens in place of Home, on the
        // replay catalogue's rail.
        val page = await { Screens.laidOut(main, Duration.ofMillis(200)); Screens.texts(main).takeIf { "Derniers replays" in it } }
        assertTrue(page.toString(), listOf("Replay", "VOD").all { it in page })
        // The action is reported to the core services with the next tags the app sends (after the
        // stand-in's throttle window), here as the user goes on to the guide.
        Screens.settle(Duration.ofSeconds(6))
        Screens.click(main, "TV guide")
        await { Screens.settle(Duration.ofMillis(200)); backends.coreServices.tags.firstOrNull { it.get("type")?.asString == "sun_iam_action" } }
    }
}
