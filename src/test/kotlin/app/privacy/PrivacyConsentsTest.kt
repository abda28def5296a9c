package app.privacy

import android.app.Application
import app.config4.ConfigHolder
import app.privacy3.PrivacyViewModel2
import com.dalrera.android.services.privacy.model.PrivacyParcours
import com.dalrera.android.services.privacy.model.PrivacySession
import com.dalrera.android.services.privacy.ui.widget.ConsentValue
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import app.consents.ui.PrivacyViewModel as ConsentsScreenViewModel

/**
 * The consents of a line: asked in the dialog at start (its view model asks the opt-in consents
 * the line has not answered and sends "accept all"), then changed on the privacy screen of the
 * settings, against the privacy back end's stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrivacyConsentsTest {

    /**
     * This number has an account token in App.tokens, so its answers are sent.
     */
    private val line = PrivacySession("0601020304", "06 01 02 03 04")

    @Test
    fun theDialogAsksTheConsentsAndThePrivacyScreenChangesThem() {
        val app = PrivacyTestEnv.start()
        val privacy = ConfigHolder.INSTANCE.config
        // The line selection hands the selected line's session over (LineSelectionManager).
        privacy.syncSessions(line, listOf(line))

        val dialog = PrivacyViewModel2(PrivacyTestEnv.context)
        dialog.setSession(line)
        // On a timeout, the reported events, lock calls and web-service results are added to the
        // failure message.
        try { PrivacyTestEnv.await("the dialog's questions") { dialog.resultFlow.value != null } } catch (e: AssertionError) { throw AssertionError(e.message + " events " + app.events.map { it.toString() } + " locks " + app.locks.calls + " results " + app.calls) }
        val optIn = dialog.resultFlow.value!!.privacyDataResponseOptIn!!
        // Only the two opt-in purposes are asked, in this order; start() turns opt-out requests
        // off by default.
        assertEquals(listOf("STATS", "PUBCIB"), optIn.privacyPurposeList.map { it.typeConsent })

        // true answers every asked purpose yes.
        dialog.updatePurposes(line, optIn.privacyPurposeList, true)
        PrivacyTestEnv.await("the answers") { PrivacyTestEnv.backend.consentsOf(line.identifiant) == mapOf("STATS" to true, "PUBCIB" to true) }
        // The service's stored consents catch up after the back end has them, hence a second wait.
        PrivacyTestEnv.await("the stored consents") { runBlocking { privacy.hasStatsConsent() && privacy.hasTargetedAdsConsent() } }
        assertTrue(app.consentChanges > 0)

        val screen = ConsentsScreenViewModel(PrivacyTestEnv.context)
        screen.startParcours(line, PrivacyParcours.SETTINGS, null, true)
        PrivacyTestEnv.await("the privacy screen's consents") { screen.state.value.privacyPurposes?.size == 3 }
        val shown = screen.state.value.privacyPurposes!!
        assertEquals(mapOf("STATS" to ConsentValue.YES, "PUBCIB" to ConsentValue.YES, "TRAFIC" to ConsentValue.YES), shown.mapKeys { it.key.typeConsent })

        // Only PUBCIB is changed, but all three are submitted, so STATS and TRAFIC stay true on
        // the back end.
        screen.updateConsent(shown.keys.first { it.typeConsent == "PUBCIB" }, ConsentValue.NO)
        screen.submitConsents()
        PrivacyTestEnv.await("the changed consents") { PrivacyTestEnv.backend.consentsOf(line.identifiant)["PUBCIB"] == false }
        // Withdrawing a consent raises the warning shown before the app is killed.
        PrivacyTestEnv.await("the restart warning") { screen.state.value.displayWarningBeforeKillApp }
        assertEquals(mapOf("STATS" to true, "PUBCIB" to false, "TRAFIC" to true), PrivacyTestEnv.backend.consentsOf(line.identifiant))
        PrivacyTestEnv.await("the ads consent withdrawn") { runBlocking { !privacy.hasTargetedAdsConsent() } }
        assertFalse(runBlocking { privacy.hasTargetedAdsConsent() })
    }
}
