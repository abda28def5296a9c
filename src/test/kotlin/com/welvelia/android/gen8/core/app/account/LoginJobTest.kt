package com.welvelia.android.gen8.core.app.account

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.compose.ui.test.AndroidComposeUiTest
import androidx.compose.ui.test.AndroidComposeUiTestEnvironment
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.base.BaseApplication
import app.start.Screens
import com.dalrera.android.tv.authent.model.VinciLine
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.sfr.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Signing in from the start of the program: with no account stored, the launcher named by the
 * manifest opens the login screen, whose "Sign in" opens the login form; the login and password
 * typed there are checked by the CAS stand-in, the account becomes the active one with its
 * profile and lines, and the main screen opens; the next start goes straight to the main screen.
 * A wrong password shows its message on the form, which stays, and stores no account.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
@OptIn(ExperimentalTestApi::class)
class LoginJobTest {

    private val app get() = RuntimeEnvironment.getApplication() as BaseApplication

    /** Starts the launcher named by the manifest and returns the screen it opens. */
    private fun start(): Intent {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        return Screens.nextScreen(launcher, Duration.ofSeconds(10))!!
    }

    /** From the start: the login screen's "Sign in", then [login] and [password] sent from the form. */
    private fun signIn(login: String, password: String, then: AndroidComposeUiTest<LoginActivity>.(LoginActivity) -> Unit) {
        val toLogin = start()
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        var screen: LoginActivity? = null
        val environment = object : AndroidComposeUiTestEnvironment<LoginActivity>() {
            override val activity: LoginActivity? get() = screen
        }
        environment.runTest {
            screen = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
            waitUntil(timeoutMillis = 10_000) { screen!!.findViewById<View>(R.id.account_space_login) != null }
            screen!!.findViewById<View>(R.id.account_space_login)!!.performClick()
            val connect = hasText(app.getString(R.string.log_in_button_label)) and hasClickAction()
            waitUntil(timeoutMillis = 15_000) {
                onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 && onAllNodes(connect).fetchSemanticsNodes().isNotEmpty()
            }
            onAllNodes(hasSetTextAction())[0].performTextInput(login)
            onAllNodes(hasSetTextAction())[1].performTextInput(password)
            onNode(connect).performClick()
            then(screen!!)
        }
    }

    @Test
    fun aSubscriberSignsInFromTheLoginScreenAndTheNextStartOpensTheMainScreen() {
        var main: Intent? = null
        signIn("alice@example.test", "Alice2024") { login ->
            waitUntil(timeoutMillis = 15_000) { shadowOf(login).peekNextStartedActivity() != null }
            main = shadowOf(login).nextStartedActivity
        }
        assertEquals(Gen8MainActivity::class.java.name, main!!.component!!.className)
        val lines = app.sessionManager.lineSelectionManager
        assertEquals("alice@example.test", runBlocking { lines.fetchAllLines() })
        assertEquals("asc-alice", runBlocking { lines.fetchProfiles() }?.ascId)
        // The main screen shows her the line it chose, her land line, labelled with its number.
        val home = Robolectric.buildActivity(Gen8MainActivity::class.java, main).setup().get()
        val landLine = runBlocking { lines.getSupportedLines() }.filterIsInstance<VinciLine.VinciLandLine>().single()
        val end = System.nanoTime() + Duration.ofSeconds(15).toNanos()
        while (landLine.getUiLabel(app) !in Screens.texts(home) && System.nanoTime() < end) Screens.settle(Duration.ofMillis(300))
        assertTrue(Screens.texts(home).toString(), landLine.getUiLabel(app) in Screens.texts(home))
        assertEquals("0100000001", landLine.ndi)

        assertEquals(Gen8MainActivity::class.java.name, start().component!!.className)
    }

    @Test
    fun aWrongPasswordShowsItsMessageAndKeepsTheForm() {
        signIn("alice@example.test", "not-the-password") { login ->
            waitUntil(timeoutMillis = 15_000) {
                onAllNodes(hasText(app.getString(R.string.password_wrong))).fetchSemanticsNodes().isNotEmpty()
            }
            assertFalse(login.isFinishing)
            assertNull(shadowOf(login).peekNextStartedActivity())
        }
        assertTrue(AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type_sfr)).isEmpty())
        assertNull(runBlocking { app.sessionManager.lineSelectionManager.fetchAllLines() })
    }
}
