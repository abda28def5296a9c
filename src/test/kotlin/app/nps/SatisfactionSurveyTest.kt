package app.nps

import android.os.Looper
import app.abort.ProposalOutcome
import app.client.ServiceLocator
import app.update.AppServicesTestEnv
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Poll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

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
}
