package app.login.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.auth.theme.AuthentUiDimensions
import theme.AuthentUiLoginDimensions

/**
 * It holds a login account dimensions,
 * such as: margin, padding, border width ...
 *
 * @property paddingBetweenPasswordInputFieldAndForgottenPassword refers to the padding
 * between the password input field and its supportive text
 * @property loginFieldTopPadding refers to the top padding of the input field.
 * @property trailingIconStartPadding refers to the start padding of the trailing icons
 * @property connectButtonHorizontalMargin refers to the horizontal margin of the connect button
 * @property connectButtonVerticalMargin refers to the vertical margin of the connect button
 *
 *
 * By default values:
 * - paddingBetweenPasswordInputFieldAndForgottenPassword = 7.dp
 * - loginFieldTopPadding = 21.dp
 * - trailingIconStartPadding = 8.dp
 * - connectButtonHorizontalMargin = 45.dp
 * - connectButtonVerticalMargin = 14.dp
 **/
@Immutable
data class LoginAccountDimensions(
    private val screenVerticalPadding: Dp = 7.dp,
    private val screenHorizontalPadding: Dp = 15.dp,
    private val verticalPadding: Dp = 20.dp,
    private val horizontalPadding: Dp = 16.dp,
    private val paddingBetweenTitleAndDescription: Dp = 16.dp,
    private val buttonRadius: Dp = 12.dp,
    private val buttonMinWidth: Dp = 64.dp,
    private val buttonMinHeight: Dp = 48.dp,
    private val buttonContentPadding: PaddingValues = PaddingValues(15.dp),
    private val buttonElevation: Dp = 4.dp,
    private val cardElevation: Dp = 0.dp,
    private val outlinedTextFieldRadius: Dp = 12.dp,
    private val dividerThickness: Dp = 1.dp,
    private val paddingBetweenPasswordInputFieldAndForgottenPassword: Dp = 7.dp,
    private val loginFieldTopPadding: Dp = 21.dp,
    private val trailingIconStartPadding: Dp = 8.dp,
    private val connectButtonHorizontalMargin: Dp = 45.dp,
    private val connectButtonVerticalMargin: Dp = 14.dp,
) {
    /**
     * Built once, when the instance is constructed from the private values. copy() also goes
     * through the constructor, so a copy with a changed value gets a rebuilt object here too.
     * verticalPadding feeds authentUiDimensions below as well, so changing it moves spacing in
     * both groups.
     */
    val authentUiLoginDimensions: AuthentUiLoginDimensions = AuthentUiLoginDimensions(
        paddingBetweenPasswordInputFieldAndForgottenPassword =
            paddingBetweenPasswordInputFieldAndForgottenPassword,
        verticalPadding = verticalPadding,
        loginFieldTopPadding = loginFieldTopPadding,
        trailingIconStartPadding = trailingIconStartPadding,
        connectButtonHorizontalMargin = connectButtonHorizontalMargin,
        connectButtonVerticalMargin = connectButtonVerticalMargin,
    )

    /**
     * Holds the shared screen-level dimensions: everything except the five login-only values. With
     * the defaults, buttonMinHeight is 48.dp and button content is inset 15.dp on all four sides.
     * Values pass through with no range check, so a zero or negative Dp reaches the consumer as
     * given.
     */
    val authentUiDimensions: AuthentUiDimensions = AuthentUiDimensions(
        screenVerticalPadding = screenVerticalPadding,
        screenHorizontalPadding = screenHorizontalPadding,
        verticalPadding = verticalPadding,
        horizontalPadding = horizontalPadding,
        paddingBetweenTitleAndDescription = paddingBetweenTitleAndDescription,
        buttonRadius = buttonRadius,
        buttonMinWidth = buttonMinWidth,
        buttonMinHeight = buttonMinHeight,
        buttonContentPadding = buttonContentPadding,
        buttonElevation = buttonElevation,
        cardElevation = cardElevation,
        outlinedTextFieldRadius = outlinedTextFieldRadius,
        dividerThickness = dividerThickness,
    )
}
