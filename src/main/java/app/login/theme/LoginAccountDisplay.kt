/*
 * Gathers the drawable and string resource ids of the login account screen into one immutable
 * value. Callers override single ids through the constructor and read them back only through two
 * objects built once at construction: a general authentication display and a login-specific
 * display. Each of the 21 parameters goes to exactly one of the two, 13 to the first and 8 to the
 * second. Because both are body properties computed from the parameters, an instance made with
 * copy() rebuilds them from its new values. They stay out of equals, which compares the parameters
 * alone.
 */
package app.login.theme

import androidx.compose.runtime.Immutable
import app.auth.theme.AuthentUiDisplay
import app.auth.defaults.DisplayDefaults
import app.base.ResourceIds
import theme.AuthentUiLoginDisplay

/**
 * The login account display, are essentially designed to gather the resources needed for
 * displaying a login account.
 *
 * By default values:
 * - loginFieldLeadingIcon is [DisplayDefaults.loginFieldLeadingIcon]
 * - passwordFieldLeadingIcon is [DisplayDefaults.passwordFieldLeadingIcon]
 * - newPasswordFieldLeadingIcon is [DisplayDefaults.passwordFieldLeadingIcon]
 * - confirmPasswordFieldLeadingIcon is [DisplayDefaults.confirmPasswordFieldLeadingIcon]
 * - showPasswordFieldTrailingIcon is [DisplayDefaults.showPasswordIcon]
 * - hidePasswordFieldTrailingIcon is [DisplayDefaults.hidePasswordIcon]
 * - successCheckedIcon is [DisplayDefaults.successCheckedIcon]
 * - warningIcon is [DisplayDefaults.warningIcon]
 * - uncheckedRuleIcon is [DisplayDefaults.uncheckedRuleIcon]
 * - checkedRuleIcon is [DisplayDefaults.checkedRuleIcon]
 * - succeedLoginVerification is [DisplayDefaults.successCheckedIcon]
 * - loginHelpIcon is [DisplayDefaults.loginHelpIcon]
 * - fullScreenErrorTitle is [ResourceIds.fullScreenErrorTitle]
 * - loginLabelStringRes is [ResourceIds.loginLabel]
 * - loginPlaceHolderStringRes is [ResourceIds.loginLabel]
 * - passwordLabelStringRes is [ResourceIds.passwordLabel]
 * - passwordPlaceHolderStringRes is [ResourceIds.passwordLabel]
 * - connectButtonLabelRes is [ResourceIds.connectButtonLabel]
 **/
@Immutable
data class LoginAccountDisplay(
    private val errorIconResId: Int? = null,
    private val hyperLinkDrawableResId: Int? = DisplayDefaults.hyperLinkDrawableResId,
    private val loginFieldLeadingIconResId: Int = DisplayDefaults.loginFieldLeadingIconResId,
    private val passwordFieldLeadingIconResId: Int? = DisplayDefaults.passwordFieldLeadingIconResId,
    private val newPasswordFieldLeadingIconResId: Int? = DisplayDefaults.passwordFieldLeadingIconResId,
    private val confirmPasswordFieldLeadingIconResId: Int? = DisplayDefaults.confirmPasswordFieldLeadingIconResId,
    private val showPasswordFieldTrailingIconResId: Int = DisplayDefaults.showPasswordFieldTrailingIconResId,
    private val hidePasswordFieldTrailingIconResId: Int = DisplayDefaults.hidePasswordFieldTrailingIconResId,
    private val successCheckedIcon: Int = DisplayDefaults.successCheckedIcon,
    private val warningIcon: Int = DisplayDefaults.warningIcon,
    private val uncheckedRuleIcon: Int = DisplayDefaults.uncheckedRuleIcon,
    private val checkedRuleIcon: Int = DisplayDefaults.checkedRuleIcon,
    private val headerLogoRes: Int? = null,
    private val succeedLoginVerificationRes: Int = DisplayDefaults.successCheckedIcon,
    private val loginHelpIconRes: Int = DisplayDefaults.loginHelpIcon,
    private val fullScreenErrorTitle: Int? = ResourceIds.fullScreenErrorTitle,
    private val loginLabelStringRes: Int? = ResourceIds.loginLabel,
    private val loginPlaceHolderStringRes: Int? = ResourceIds.loginLabel,
    private val passwordLabelStringRes: Int? = ResourceIds.passwordLabel,
    private val passwordPlaceHolderStringRes: Int? = ResourceIds.passwordLabel,
    private val connectButtonLabelRes: Int = ResourceIds.connectButtonLabel,
) {
    // Takes the icons shared by the authentication UI: the error and hyperlink drawables, the
    // field leading icons, the show and hide password icons, the rule and status icons, and the
    // full-screen error title. errorIconResId defaults to null, so it arrives here as null unless
    // a caller supplies it. newPasswordFieldLeadingIconResId defaults to the same id as the
    // password field icon, so both fields show one icon until one of them is overridden.
    val authentUiDisplay: AuthentUiDisplay = AuthentUiDisplay(
        errorIconResId = errorIconResId,
        hyperLinkDrawableResId = hyperLinkDrawableResId,
        loginFieldLeadingIconResId = loginFieldLeadingIconResId,
        passwordFieldLeadingIconResId = passwordFieldLeadingIconResId,
        newPasswordFieldLeadingIconResId = newPasswordFieldLeadingIconResId,
        confirmPasswordFieldLeadingIconResId = confirmPasswordFieldLeadingIconResId,
        showPasswordFieldTrailingIconResId = showPasswordFieldTrailingIconResId,
        hidePasswordFieldTrailingIconResId = hidePasswordFieldTrailingIconResId,
        successCheckedIcon = successCheckedIcon,
        warningIcon = warningIcon,
        uncheckedRuleIcon = uncheckedRuleIcon,
        checkedRuleIcon = checkedRuleIcon,
        fullScreenErrorTitle = fullScreenErrorTitle,
    )

    // Takes only the login-specific values: the header logo, the verification success and help
    // icons, the field labels and placeholders, and the connect button label. headerLogoRes
    // defaults to null. Each placeholder defaults to the same string id as its label. With
    // defaults, the login field's label and placeholder show the same text, and so do the password
    // field's, until a caller overrides one. succeedLoginVerificationRes defaults to the same
    // drawable as successCheckedIcon.
    val authentUiLoginDisplay: AuthentUiLoginDisplay = AuthentUiLoginDisplay(
        headerLogoRes = headerLogoRes,
        succeedLoginVerificationRes = succeedLoginVerificationRes,
        loginHelpIconRes = loginHelpIconRes,
        loginLabelStringRes = loginLabelStringRes,
        loginPlaceHolderStringRes = loginPlaceHolderStringRes,
        passwordLabelStringRes = passwordLabelStringRes,
        passwordPlaceHolderStringRes = passwordPlaceHolderStringRes,
        connectButtonLabelRes = connectButtonLabelRes,
    )
}
