/*
 * Builds the login-screen configuration for each of two account types. primary and secondary
 * differ only in their brand and account-type string resources, and share one list of help texts.
 * Each call creates a new provider with fresh colour, dimension, display, typography and shape
 * objects.
 */
package loginproviders

import app.login.theme.LoginAccountDimensions
import app.login.theme.LoginAccountDisplay
import app.login.theme.LoginAccountShapes
import app.login.theme.LoginAccountTypography
import app.login.theme.ThemeColors
import com.welvelia.android.gen8.sfr.R
import login.model.LoginAccountProvider

/**
 * The login screens of the two account types the app registers with the system accounts.
 */
object LoginProviders {

    /**
     * Resource ids of the help texts, ordered title then text, first for the account and then for
     * the password; both providers share this list.
     */
    private val helpTexts = listOf(
        R.string.login_help_account_title,
        R.string.login_help_account_text,
        R.string.login_help_password_title,
        R.string.login_help_password_text
    )

    private fun provider(brandResId: Int, accountType: Int) = LoginAccountProvider(
        brandResId = brandResId,
        accountType = accountType,
        helpTextResIdList = helpTexts,
        lightColors = ThemeColors.light(),
        darkColors = ThemeColors.dark(),
        dimensions = LoginAccountDimensions(),
        display = LoginAccountDisplay(),
        typography = LoginAccountTypography(),
        shapes = LoginAccountShapes()
    )

    fun primary(): LoginAccountProvider = provider(R.string.login_brand_red, R.string.account_type_red)

    fun secondary(): LoginAccountProvider = provider(R.string.login_brand_sfr, R.string.account_type_sfr)
}
