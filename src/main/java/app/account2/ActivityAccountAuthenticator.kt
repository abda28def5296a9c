/*
 * Lets the Android account framework hand account work to an activity. addAccount,
 * confirmCredentials and updateCredentials each build an intent through createIntent. They attach
 * the framework's response object to it and return the intent under KEY_INTENT, so the framework
 * launches that activity. Token requests get an error bundle, feature checks get true, and
 * property edits get a fixed version entry. Each call picks the target activity from its options
 * bundle, falling back to the class given at construction.
 */
package app.account2

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/*
 * Account authenticator that hands account handling over to an activity.
 */
class ActivityAccountAuthenticator(
    private val context: Context,
    private val activityClass: Class<*>
) : AbstractAccountAuthenticator(context) {

    /**
     * No label is offered for any token type, in line with getAuthToken, which never issues a
     * token.
     */
    override fun getAuthTokenLabel(authTokenType: String): String? = null

    /**
     * Auth tokens are not supported.
     */
    override fun getAuthToken(response: AccountAuthenticatorResponse, account: Account,
                              authTokenType: String, loginOptions: Bundle): Bundle {

        // Only KEY_ERROR_MESSAGE is set, with no error code and no token, so callers see the
        // request as failed.
        return Bundle().apply {
            putString(
                AccountManager.KEY_ERROR_MESSAGE,
                "not supported"
            )
        }
    }

    /**
     * Returns an intent that launches the activity given in the options, or [activityClass].
     */
    override fun addAccount(response: AccountAuthenticatorResponse, accountType: String,
                            authTokenType: String?, requiredFeatures: Array<String>?, options: Bundle): Bundle {

        // The response object must travel inside the intent so the launched activity can send its
        // result back to the waiting caller.
        val intent = createIntent(options).apply {
            putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        }

        return Bundle().apply {
            putParcelable(AccountManager.KEY_INTENT, intent)
        }
    }

    /**
     * Reports every requested feature as present.
     */
    override fun hasFeatures(response: AccountAuthenticatorResponse,
                             account: Account, features: Array<String>): Bundle {
        val result = Bundle()
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true)
        return result
    }

    /**
     * This follows the same path as addAccount, but options may be null here, and in that case
     * createIntent falls back to activityClass.
     */
    override fun confirmCredentials(response: AccountAuthenticatorResponse,
                                    account: Account, options: Bundle?): Bundle {
        val intent = createIntent(options).apply {
            putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        }

        val result = Bundle().apply {
            putParcelable(AccountManager.KEY_INTENT, intent)
        }

        return result
    }

    /**
     * No intent is returned, only a bundle holding the version key and its value.
     */
    override fun editProperties(response: AccountAuthenticatorResponse, accountType: String): Bundle? {
        return Bundle().apply {
            putString(
                ActivityAccountAuthenticator.PROPERTY_CURRENT_VERSION,
                ActivityAccountAuthenticator.PROPERTY_CURRENT_VERSION_VALUE
            )
        }
    }

    override fun updateCredentials(response: AccountAuthenticatorResponse, account: Account,
                                   authTokenType: String?, options: Bundle?): Bundle {
        val intent = createIntent(options).apply {
            putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        }

        val result = Bundle().apply {
            putParcelable(AccountManager.KEY_INTENT, intent)
        }

        return result
    }

    /**
     * For example, ACTIVITY_INTENT = [context.packageName, "x.Y"] gives an intent for class x.Y in
     * this package. A different first entry, fewer than two entries, a missing key or null options
     * all give Intent(context, activityClass). Entries past index 1 are ignored.
     */
    private fun createIntent(options: Bundle?): Intent {
        val activityIntentUri = options?.getStringArray("ACTIVITY_INTENT")

        // Because the first entry must equal this app's package name, the explicit component
        // always points inside this package.
        return if (activityIntentUri != null && activityIntentUri.size >= 2 &&
            activityIntentUri[0] == context.packageName) {
            Intent().apply {
                component = ComponentName(
                    context.packageName, // package
                    activityIntentUri[1] // class
                )
            }
        } else {
            Intent(context, activityClass)
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(ActivityAccountAuthenticator::class.java)

        /**
         * The key under which the current version of the account authenticator is reported.
         */
        const val PROPERTY_CURRENT_VERSION: String = "PROPERTY_CURRENT_VERSION"

        const val PROPERTY_CURRENT_VERSION_VALUE: String = "2.0"
    }
}
