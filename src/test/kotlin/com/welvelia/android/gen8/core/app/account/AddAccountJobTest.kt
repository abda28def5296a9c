/*
 * Plays the system's add-account flow against the app's authenticator. addAccount on the service's
 * authenticator must answer with an intent for AuthenticatorActivitySfr, which is then built and
 * driven through Compose test nodes. The addAccount helper is shared; each test passes a block
 * that waits for the outcome, and afterwards the test checks the activity's result and the
 * accounts stored for the app's account type.
 */
package com.welvelia.android.gen8.core.app.account

import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import androidx.compose.ui.test.AndroidComposeUiTest
import androidx.compose.ui.test.AndroidComposeUiTestEnvironment
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.base.ResourceIds
import com.welvelia.android.gen8.sfr.R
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

/**
 * Adding an account from the system's account settings: the system binds the app's authenticator
 * service (the manifest's AuthenticationServiceSfr), whose addAccount answers with its login
 * activity; the login and password typed there are checked by the CAS stand-in, the account is
 * stored in the system's accounts and the activity answers with it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
@OptIn(ExperimentalTestApi::class)
class AddAccountJobTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val type get() = app.getString(R.string.account_type_sfr)

    /** The system's add-account request, then the login and [password] typed on the screen it opens and sent. */
    private fun addAccount(password: String, then: AndroidComposeUiTest<AuthenticatorActivitySfr>.(AuthenticatorActivitySfr) -> Unit) {
        // create() runs the service's onCreate, so createAuthenticator is called on a service that
        // is set up.
        val service = Robolectric.buildService(AuthenticationServiceSfr::class.java).create().get()
        // The system's side of the request: a response channel that nothing here listens on.
        val parcel = Parcel.obtain().apply { writeStrongBinder(Binder()); setDataPosition(0) }
        // The parcel's position was reset to 0 after writing, so the constructor reads back the
        // binder that was just written.
        val response = AccountAuthenticatorResponse(parcel)
        // The answer arrives in a Bundle; the !! fails the test if it holds no KEY_INTENT entry.
        // The untyped getParcelable is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        val intent = service.createAuthenticator()!!.addAccount(response, type, null, null, Bundle())
            .getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        assertEquals(AuthenticatorActivitySfr::class.java.name, intent.component!!.className)

        var login: AuthenticatorActivitySfr? = null
        // The environment looks up its activity through this getter, so it sees the activity only
        // once login is assigned inside runTest.
        val environment = object : AndroidComposeUiTestEnvironment<AuthenticatorActivitySfr>() {
            override val activity: AuthenticatorActivitySfr? get() = login
        }
        environment.runTest {
            login = Robolectric.buildActivity(AuthenticatorActivitySfr::class.java, intent).setup().get()
            // The button is matched by either of two labels, so it is found whichever of the two
            // strings the screen shows.
            val connect = hasText(app.getString(ResourceIds.connectButtonLabel)) or hasText(app.getString(R.string.log_in_button_label))
            // Waits until both text fields and a clickable connect node exist. The fields are then
            // filled by index, 0 for the login and 1 for the password, which relies on their order
            // in the semantics tree.
            waitUntil(timeoutMillis = 15_000) {
                onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 &&
                    onAllNodes(connect and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
            }
            onAllNodes(hasSetTextAction())[0].performTextInput("alice@example.test")
            onAllNodes(hasSetTextAction())[1].performTextInput(password)
            onNode(connect and hasClickAction()).performClick()
            // then runs inside runTest, so its waitUntil and node queries use the same environment
            // and activity.
            then(login!!)
        }
    }

    @Test
    fun anAccountIsAddedFromTheSystemAccountSettings() {
        var login: AuthenticatorActivitySfr? = null
        // The block keeps the screen so that its result can be read after runTest returns.
        addAccount("Alice2024") { screen ->
            login = screen
            // The test waits until the activity is finishing; its result code and intent are then
            // read from its shadow.
            waitUntil(timeoutMillis = 15_000) { screen.isFinishing }
        }

        assertEquals(Activity.RESULT_OK, shadowOf(login!!).resultCode)
        assertEquals("alice@example.test", shadowOf(login!!).resultIntent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME))
        // The system's account store is checked as well as the result, so an answer that stored no
        // account would fail here.
        assertTrue(AccountManager.get(app).getAccountsByType(type).any { it.name == "alice@example.test" })
    }

    @Test
    fun aWrongPasswordShowsItsMessageAndTheScreenStays() {
        addAccount("not-the-password") { screen ->
            waitUntil(timeoutMillis = 15_000) { onAllNodes(hasText(app.getString(R.string.password_wrong))).fetchSemanticsNodes().isNotEmpty() }
            // Once the message shows, the activity must still be open; after runTest, no account
            // of the type may exist.
            assertFalse(screen.isFinishing)
        }
        assertTrue(AccountManager.get(app).getAccountsByType(type).isEmpty())
    }
}
