/*
 * Default spacing values in dp for the login screen, provided through LocalAuthentUiDimensions and
 * read as AuthentUiLoginTheme.dimensions.
 */
package theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class AuthentUiLoginDimensions(
    val paddingBetweenPasswordInputFieldAndForgottenPassword: Dp = 7.dp,
    val verticalPadding: Dp = 14.dp,
    val loginFieldTopPadding: Dp = 21.dp,
    val trailingIconStartPadding: Dp = 8.dp,
    val connectButtonHorizontalMargin: Dp = 45.dp,
    val connectButtonVerticalMargin: Dp = 14.dp,
)
