/*
 * Immutable holder pairing a login account's brand, type and help-text resource ids with its theme
 * values; as a data class, equality and copy() cover all nine fields.
 */
package login.model

import app.login.theme.LoginAccountDimensions
import app.login.theme.LoginAccountDisplay
import app.login.theme.LoginAccountShapes
import app.login.theme.LoginAccountTypography
import app.login.theme.ThemeColors

data class LoginAccountProvider(
    val brandResId: Int,
    val accountType: Int,
    val helpTextResIdList: List<Int>,
    val lightColors: ThemeColors,
    val darkColors: ThemeColors,
    val dimensions: LoginAccountDimensions,
    val display: LoginAccountDisplay,
    val typography: LoginAccountTypography,
    val shapes: LoginAccountShapes
)
