package app.nps

import app.base.BaseApplication
import app.channels.LiveJobs
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The satisfaction survey of the main screen, on the core services' poll (standin/coreservices.json:
 * the survey at the 2nd launch, the store vote from the 3rd, by the first version's rules): a user
 * who watched a channel comes back to the app and the survey asks her opinion; her score reaches the
 * core services and, being good, leads to the store vote at the main screen's next start (the
 * dialogs' lock gives one dialog per start), which asks Play for the in-app review: on this host,
 * without the Play Store, the request fails and the failure is reported.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SatisfactionSurveyTest {

    /** The user leaves [screen] and comes back, up to three times, until [what] holds. */
    private fun comeBackUntil(screen: ActivityController<*>, what: () -> Boolean) {
        repeat(3) {
            if (what()) return
            AppServicesTestEnv.leaveAndComeBack(screen)
            Screens.settle(Duration.ofSeconds(3))
        }
        assertTrue(what())
    }

    @Test
    fun theSurveyComesWithItsPollAndAGoodScoreLeadsToTheStoreReview() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        LiveJobs.storeChannelsAndGuide(app)
        // The guide shows the programme on air: one that would end before she opens it (Local News
        // lasts 15 minutes) is waited out and the next one taken.
        LiveJobs.awaitSteadyGuide(StandInApplication.backends.epg, "epg-one", seconds = 90)
        val onAir = LiveJobs.onAirNow("epg-one").third
        val main = AppServicesTestEnv.startMainScreen()
        // The survey asks only a user whose player has played: she watches Channel One from the guide.
        Screens.click(main, "TV guide")
        LiveJobs.await("the guide") { Screens.laidOut(main, Duration.ofMillis(300)); onAir in Screens.texts(main) }
        Screens.click(main, onAir)
        val fip = Robolectric.buildActivity(FipActivity::class.java, Screens.nextScreen(main, Duration.ofSeconds(5))).setup()
        LiveJobs.await("the stream of Channel One") { "GET /streams/one/live.wav" in StandInApplication.backends.server.calls }
        Screens.settle(Duration.ofSeconds(1))
        fip.pause().stop().destroy()

        val opinion = app.getString(NpsStrings.confirm)
        comeBackUntil(AppServicesTestEnv.mainScreen) { opinion in Screens.dialogTexts() }
        Screens.click(main, opinion)
        Screens.settle(Duration.ofSeconds(1))
        Screens.click(main, "9")
        Screens.click(main, app.getString(R.string.nps_submit))
        Screens.settle(Duration.ofSeconds(1))
        assertEquals(app.getString(NpsStrings.npsSubmitted), ShadowToast.getTextOfLatestToast())

        // She closes the app and opens it again.
        AppServicesTestEnv.mainScreen.pause().stop().destroy()
        val reopened = Robolectric.buildActivity(Gen8MainActivity::class.java).setup()
        val tags = StandInApplication.backends.coreServices.tags
        val reviewFailed = app.getString(NpsStrings.KEY_ERROR)
        comeBackUntil(reopened) { tags.any { it.get("key")?.asString == reviewFailed } }
        assertTrue(tags.any { it.get("type").asString == "polls_nps" && it.get("key").asString == "9" })
    }
}
