package app.nps

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import app.abort.ProposalOutcome
import app.client.ServiceLocator
import app.ui.nps.Gen8NpsBackground
import app.update.AppServicesTestEnv
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Poll
import com.dalrera.android.services.core.CoreTestEnv
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The satisfaction survey of the main screen: its view model asks (the vote dialog, holding the
 * dialogs' shared lock), the user opens the survey screen and gives a score with a comment; the
 * answer is recorded by the core services (the score kept for the next proposals) and thanked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SatisfactionSurveyTest {

    @Test
    fun `the survey asks, records the score and thanks the user`() {
        val services = AppServicesTestEnv.start()
        val viewModel = NpsViewModel(RuntimeEnvironment.getApplication())

        viewModel.showNpsDialog()
        assertTrue(viewModel.npsVoteShown.value)
        viewModel.npsCallbacks.onPromote()
        assertFalse(viewModel.npsVoteShown.value)
        assertTrue(viewModel.npsScreenShown.value)

        viewModel.dismissCallbacks.onOptionSelected(9, "The guide is clear")
        assertFalse(viewModel.npsScreenShown.value)
        val end = System.currentTimeMillis() + 10_000
        while (ServiceLocator.getService(services).getInt("services.core", "poll.npsVote", -1) != 9 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The thanks were sent once the answer was handed over; the channel keeps them for the screen.
        val thanks = runBlocking { withTimeout(1_000) { viewModel.actionFlow.first() } }
        assertEquals(NpsViewModel.UiEvent.ShowToastEvent(NpsStrings.npsSubmitted, android.widget.Toast.LENGTH_LONG), thanks)
        assertEquals(9, ServiceLocator.getService(services).getInt("services.core", "poll.npsVote", -1))
    }

    /**
     * What follows the answer (the rules of the survey's first version): once the app has been
     * opened as often as the store threshold asks, a good score (7 or more, the main screen's
     * threshold) leads to the store vote, on which the main screen asks Play for the in-app review
     * (NpsBackground's StartInAppReview); a poor one leads to nothing.
     */
    @Test
    fun `a good score leads to the store review, a poor one to nothing`() {
        // The survey answered at the first launch; 12 launches since, the store's threshold.
        fun answered(score: Int) = Poll(5, 12, 12, score, true, true, 0, 0L, -1, -1L, 120, 7, 0, 30, -1L, -1, -1, true)
        fun next(poll: Poll) = runBlocking {
            NpsViewModel.decideProposal(poll, 7, null, { DataResult.Success(Unit) }, { DataResult.Success(Unit) }, { null })
        }
        assertEquals(ProposalOutcome.SHOW_VOTE_STORE, next(answered(9)))
        assertEquals(ProposalOutcome.NO_ACTION, next(answered(3)))
    }

    /** Play's own test review manager in place of the one that needs the Play Store. */
    @Implements(ReviewManagerFactory::class)
    class PlayWithFakeReview {
        companion object {
            @JvmStatic
            @Implementation
            fun create(context: Context): ReviewManager = FakeReviewManager(context)
        }
    }

    /** The main screen's survey (Gen8NpsBackground) on an activity, its view model at the store vote outcome. */
    private fun proposeStoreVote(): ComponentActivity {
        AppServicesTestEnv.start()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { Gen8NpsBackground() }
        shadowOf(Looper.getMainLooper()).idle()
        ViewModelProvider(activity)[NpsViewModel::class.java].showNpsPromoteDialogFragment()
        return activity
    }

    /**
     * On the store vote the survey asks Play for the in-app review: with Play's own test review
     * manager the review flow runs and the store redirect is recorded; on this host, without the
     * Play Store, the review library's failure is reported as an error event.
     */
    @Test
    @Config(shadows = [PlayWithFakeReview::class])
    fun `the store vote runs Play's review flow and records the store redirect`() {
        val activity = proposeStoreVote()
        val settings = ServiceLocator.getService(activity)
        AppServicesTestEnv.await { settings.getLong("services.core", "poll.launchVoteStoreProposedTs", -1L).takeIf { it > 0 } }
    }

    @Test
    fun `without the Play Store the failed review request is reported`() {
        val key = proposeStoreVote().getString(NpsStrings.KEY_ERROR)
        CoreTestEnv.await(timeoutMs = 30_000, what = "review error tag") {
            CoreTestEnv.networkUp()
            CoreTestEnv.coreServices.tags.any { it.get("key")?.asString == key }
        }
    }
}
