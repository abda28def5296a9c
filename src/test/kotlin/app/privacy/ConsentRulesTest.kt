package app.privacy

import android.app.Application
import app.config4.ConfigHolder
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.privacy.model.PrivacyDataAnswer
import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import com.dalrera.android.services.privacy.model.PrivacyError
import com.dalrera.android.services.privacy.model.PrivacyParcours
import com.dalrera.android.services.privacy.model.PrivacySession
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import service.Config as Privacy
import java.time.Duration

/**
 * The rules of the privacy service: when a line is asked again, a line the back end refuses, and
 * which line's consents the app follows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConsentRulesTest {

    private val alice = PrivacySession("0601020304", "06 01 02 03 04")
    private val aliceTablet = PrivacySession("0611223344", "06 11 22 33 44")
    private val carol = PrivacySession("0699887766", "06 99 88 77 66")

    /**
     * server.calls is cleared by PrivacyTestEnv.start, so in every test this count starts at zero.
     */
    private fun calls() = PrivacyTestEnv.server.calls.count { it.contains("/iscgu/") }

    /**
     * A WsError yields its wsError and any other error is cast to AppError and yields appError; a
     * Success fails the cast, which fails the test.
     */
    private fun errorOf(result: DataResult<*>): Any? =
        ((result as DataResult.Failure).error as DataError<*>).let { if (it is DataError.WsError<*>) it.wsError else (it as DataError.AppError<*>).appError }

    /** Answers every purpose of [session]'s privacy screen with [value] for those in [yes]. */
    private fun answer(privacy: Privacy, session: PrivacySession, yes: Set<String>) = runBlocking {
        // A caller's delay of 0 keeps the delay check from skipping the SETTINGS parcours; the
        // cast fails the test on any failure.
        val questions = (privacy.startParcours(session, PrivacyParcours.SETTINGS, false, 0L) as DataResult.Success<PrivacyDataResponse>).result
        val answer = PrivacyDataAnswer()
        // Every purpose is sent back, true when its typeConsent is in yes and false otherwise:
        // with yes = {"STATS", "TRAFIC"}, every other purpose is answered false.
        questions.privacyPurposeList.forEach { it.newValue = it.typeConsent in yes; answer.privacyPurposeList.add(it) }
        assertTrue(privacy.submitAnswers(session, answer) is DataResult.Success)
    }

    @Test
    fun aLineIsAskedAgainOnlyOnceTheDelayHasPassed() = runBlocking {
        // gelMinutes = 1440 makes the app's own delay one day.
        val app = PrivacyTestEnv.start(gelMinutes = 1440)
        val privacy = ConfigHolder.INSTANCE.config

        assertTrue(privacy.startParcours(alice, PrivacyParcours.REQUEST_OPTIN_ALL, false, null) is DataResult.Success)
        // Records the line as just asked; the next null-delay ask is measured from this moment.
        privacy.updateLastTime(alice)
        val skipped = privacy.startParcours(alice, PrivacyParcours.REQUEST_OPTIN_ALL, false, null)
        assertEquals(PrivacyError.SkippedByGel, errorOf(skipped))
        assertEquals(1, calls())

        ShadowSystemClock.advanceBy(Duration.ofMinutes(1441))
        assertTrue(privacy.startParcours(alice, PrivacyParcours.REQUEST_OPTIN_ALL, false, null) is DataResult.Success)
        assertEquals(2, calls())

        // The remote configuration's delay replaces the app's; the caller's own delay comes first.
        privacy.updateLastTime(alice)
        // The remote value of 5 minutes replaces the 1440. After 4 minutes the null-delay ask is
        // still skipped, because 4 < 5.
        app.remoteConfig["privacy_delay_request_min"] = "5"
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4))
        assertEquals(PrivacyError.SkippedByGel, errorOf(privacy.startParcours(alice, PrivacyParcours.REQUEST_OPTIN_ALL, false, null)))
        // A caller's delay of 0L overrides both delays. This is the third call.
        assertTrue(privacy.startParcours(alice, PrivacyParcours.REQUEST_OPTIN_ALL, false, 0L) is DataResult.Success)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2))
        // Six minutes have passed since updateLastTime, and 6 > 5, so this ask goes through as the
        // fourth call.
        assertTrue(privacy.startParcours(alice, PrivacyParcours.REQUEST_OPTIN_ALL, false, null) is DataResult.Success)
        // Four calls: the successes at the first ask, after 1441 minutes, with 0L, and after 6
        // minutes. The skipped asks never reached the back end.
        assertEquals(4, calls())
    }

    @Test
    fun aLineTheBackEndRefusesIsNotAskedAgain() = runBlocking {
        PrivacyTestEnv.start()
        val privacy = ConfigHolder.INSTANCE.config

        val refused = privacy.startParcours(carol, PrivacyParcours.REQUEST_OPTIN_ALL, false, null)
        // The back end's refusal comes back as IncompatibleUserError.
        assertTrue(errorOf(refused) is PrivacyError.IncompatibleUserError)
        assertFalse(privacy.hasUserEnabled(carol))
        assertEquals(PrivacyError.UserDisabled, errorOf(privacy.startParcours(carol, PrivacyParcours.SETTINGS, false, 0L)))
        assertEquals(1, calls())
        // The other lines of the app are still asked.
        assertTrue(privacy.hasUserEnabled(alice))
        assertTrue(privacy.startParcours(alice, PrivacyParcours.REQUEST_OPTIN_ALL, false, null) is DataResult.Success)
    }

    @Test
    fun theAppFollowsTheConsentsOfTheSelectedLine() = runBlocking {
        val app = PrivacyTestEnv.start()
        val privacy = ConfigHolder.INSTANCE.config
        // The first argument is the selected line and the list holds every line of the account.
        privacy.syncSessions(alice, listOf(alice, aliceTablet))
        answer(privacy, alice, setOf("STATS", "TRAFIC"))
        answer(privacy, aliceTablet, setOf("PUBCIB"))

        // The selected line's consents arrive asynchronously, so the first query is awaited.
        PrivacyTestEnv.await("the selected line's consents") { runBlocking { privacy.hasStatsConsent() } }
        // The selected line answered no to PUBCIB, so the account-wide targeted-ads query is false
        // even though the other line said yes.
        assertFalse(privacy.hasTargetedAdsConsent())
        // hasTrafficConsent takes a session and reads that line's own answer, whichever line is
        // selected.
        assertTrue(privacy.hasTrafficConsent(alice))
        assertFalse(privacy.hasTrafficConsent(aliceTablet))

        // Another line selected: its own consents count from now on.
        privacy.syncSessions(aliceTablet, listOf(alice, aliceTablet))
        // The tablet's PUBCIB answer now counts, and its STATS answer, false, counts too.
        PrivacyTestEnv.await("the other line's consents") { runBlocking { privacy.hasTargetedAdsConsent() } }
        assertFalse(privacy.hasStatsConsent())

        // The remote configuration can turn the consent checks off: nothing counts as given then.
        app.remoteConfig["enableConsentCheck"] = "false"
        // With enableConsentCheck set to "false", both queries return false, although the selected
        // line gave PUBCIB.
        assertFalse(privacy.hasTargetedAdsConsent())
        assertFalse(privacy.hasTrafficOrStatsConsent())

        // A line with no account token is not sent.
        val stranger = PrivacySession("0700000000", "07 00 00 00 00")
        // This number is not in App.tokens, so getSessionToken returns null and submitAnswers
        // fails with DefaultError "empty_token".
        assertEquals("empty_token", (errorOf(privacy.submitAnswers(stranger, PrivacyDataAnswer())) as PrivacyError.DefaultError).message)
    }
}
