package app.account.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runAndroidComposeUiTest
import app.start.StandInApplication
import com.welvelia.android.gen8.core.app.account.LoginActivity
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A forgotten password is reset from the login screen's "forgot password" route: the login is
 * confirmed, a one-time code goes to the account's mobile (the stand-in's outbox), the code typed
 * back is checked, and a new password that meets the rules replaces the old one at the back end.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
@OptIn(ExperimentalTestApi::class)
class ResetPasswordJobTest {

    @Test
    fun aForgottenPasswordIsResetByACodeFromTheLoginScreen() = runAndroidComposeUiTest<LoginActivity> {
        val accounts = StandInApplication.backends.accounts
        val login = "bob@example.test"
        val context = activity!!
        // The route is started by calling the activity directly on its main thread, with the login
        // given up front.
        runOnUiThread { activity!!.onForgotPassword(login) }

        val confirmLogin = context.getString(R.string.loginScreen_continueButton)
        waitUntil(timeoutMillis = 15_000) { onAllNodesWithText(confirmLogin).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText(confirmLogin).performClick()

        val enterCode = context.getString(R.string.enter_code_label)
        waitUntil(timeoutMillis = 15_000) {
            accounts.lastCodeFor(login) != null && onAllNodesWithText(enterCode).fetchSemanticsNodes().isNotEmpty() &&
                onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 1
        }
        // The wait above made the code non-null, so the !! cannot fail here.
        onNode(hasSetTextAction()).performTextInput(accounts.lastCodeFor(login)!!)
        onNodeWithText(context.getString(R.string.continue_label)).performClick()

        val validate = context.getString(R.string.validate_button_label)
        waitUntil(timeoutMillis = 15_000) {
            // Two editable fields are expected: the new password and its confirmation. Index 0
            // takes the first field and index 1 the second, in the order the tree reports them.
            onAllNodesWithText(validate).fetchSemanticsNodes().isNotEmpty() &&
                onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2
        }
        onAllNodes(hasSetTextAction())[0].performTextInput("Newpass2025")
        onAllNodes(hasSetTextAction())[1].performTextInput("Newpass2025")
        onNodeWithText(validate).performClick()

        // The back end is updated only after the click is handled, so the test polls before
        // asserting.
        waitUntil(timeoutMillis = 15_000) { accounts.account(login)!!.password == "Newpass2025" }
        assertEquals("Newpass2025", accounts.account(login)!!.password)
    }
}
