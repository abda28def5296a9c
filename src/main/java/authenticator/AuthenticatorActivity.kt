/*
 * Provides a base activity for an Android account authenticator login screen. onCreate reports a
 * view analytics event and captures the AccountAuthenticatorResponse from the launching intent. It
 * then tells AccountManager the request is continuing and renders the Compose login screen, themed
 * from the LoginAccountProvider a subclass returns from createState. On login success the account
 * bundle is stored via populateResult, set as the activity result, and forwarded to the response
 * by finish. Finishing without a stored bundle, such as after leaving through back, reports
 * cancellation instead.
 */
package authenticator

import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import services.Analytics
import app.login.theme.LoginAccountTheme
import com.dalrera.android.services.common.api.data.Event
import login.model.LoginAccountProvider
import login.model.LoginAccountResult
import login.showLoginAccountScreen
import org.slf4j.LoggerFactory

abstract class AuthenticatorActivity : ComponentActivity() {

    companion object {
        private val LOG = LoggerFactory.getLogger(AuthenticatorActivity::class.java)
    }

    /**
     * Non-null only while an AccountManager request is pending; finish clears it so that request
     * is answered at most once.
     */
    open var accountAuthenticatorResponse: AccountAuthenticatorResponse? = null
    /**
     * Set through populateResult; finish uses its presence to choose between onResult and onError.
     */
    open var resultBundle: Bundle? = null

    /**
     * Going through the dispatcher lets any registered back callbacks run first, instead of
     * finishing directly.
     */
    private fun navigateBack() {
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Builds the standard AccountManager reply: KEY_BOOLEAN_RESULT true plus the account name,
     * account type and auth token from the login result.
     */
    open fun onLoginSuccess(loginAccountResult: LoginAccountResult) {
        val result = Bundle().apply {
            putBoolean(
                AccountManager.KEY_BOOLEAN_RESULT,
                true
            )
            putString(
                AccountManager.KEY_ACCOUNT_NAME,
                loginAccountResult.authAccount
            )
            putString(
                AccountManager.KEY_ACCOUNT_TYPE,
                loginAccountResult.accountType
            )
            putString(
                AccountManager.KEY_AUTHTOKEN,
                loginAccountResult.authToken
            )
        }

        // Must happen before finish, because finish reads resultBundle to decide between success
        // and cancellation.
        populateResult(result)

        setResult(
            RESULT_OK,
            Intent().apply { putExtras(result) }
        )
        finish()
    }

    /**
     * Open so subclasses can change or extend the bundle; the base version only stores it for
     * finish.
     */
    open fun populateResult(result: Bundle) {
        resultBundle = result
    }

    override fun finish() {
        if (accountAuthenticatorResponse != null) {
            // send the result bundle back if set, otherwise send an error.
            resultBundle?.let {
                accountAuthenticatorResponse!!.onResult(it)
            } ?: run {
                accountAuthenticatorResponse!!.onError(
                    AccountManager.ERROR_CODE_CANCELED,
                    "canceled"
                )
            }
        }
        // Cleared after replying so a second finish call does not answer the same response again.
        accountAuthenticatorResponse = null
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.getInstance().reportListener.onEvent(
            Event
                .newBuilder()
                .typeView()
                .key(getString(R.string.analytics_authenticator_view_key))
                .value(packageName)
                .build()
        )

        // Null when the intent carries no response extra; then finish sends nothing and only the
        // activity result reports the outcome.
        accountAuthenticatorResponse =
            intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)

        if (accountAuthenticatorResponse != null) {
            // Tells AccountManager the request is still being handled by this UI.
            accountAuthenticatorResponse!!.onRequestContinued()
        }

        enableEdgeToEdge()

        // No account type is known at this point, so subclasses receive null.
        val state = createState(null)

        setContent {
            LoginAccountTheme(
                colors = if (isSystemInDarkTheme()) state.darkColors else state.lightColors,
                dimensions = state.dimensions,
                display = state.display,
                typography = state.typography,
                shapes = state.shapes
            ) {
                showLoginAccountScreen(
                    null,
                    loginAccountProvider = state,
                    onLoginSuccess = { onLoginSuccess(it) },
                    onBackPressed = { navigateBack() }
                )
            }
        }
    }

    /**
     * Supplies the theming values and login configuration; it is called once from onCreate.
     */
    abstract fun createState(accountType: String?): LoginAccountProvider

}
