package app.auth.theme

import app.auth.defaults.DisplayDefaults
import app.base.ResourceIds

/**
 * Contains the default icon and text resources used by AuthentBox Ui
 */
data class AuthentUiDisplay(

    /**
     * Icon for error mode
     */
    val errorIconResId: Int? = null,

    val hyperLinkDrawableResId: Int? = DisplayDefaults.hyperLinkDrawableResId,

    val loginFieldLeadingIconResId: Int = DisplayDefaults.loginFieldLeadingIconResId,

    val passwordFieldLeadingIconResId: Int? = DisplayDefaults.passwordFieldLeadingIconResId,

    val oldPasswordFieldLeadingIconResId: Int? = DisplayDefaults.passwordFieldLeadingIconResId,

    val newPasswordFieldLeadingIconResId: Int? = DisplayDefaults.passwordFieldLeadingIconResId,

    val confirmPasswordFieldLeadingIconResId: Int? = DisplayDefaults.confirmPasswordFieldLeadingIconResId,

    val showPasswordFieldTrailingIconResId: Int = DisplayDefaults.showPasswordFieldTrailingIconResId,

    val hidePasswordFieldTrailingIconResId: Int = DisplayDefaults.hidePasswordFieldTrailingIconResId,

    val successCheckedIcon: Int = DisplayDefaults.successCheckedIcon,

    val warningIcon: Int = DisplayDefaults.warningIcon,

    val uncheckedRuleIcon: Int = DisplayDefaults.uncheckedRuleIcon,

    val checkedRuleIcon: Int = DisplayDefaults.checkedRuleIcon,

    /**
     * Title to display when an error occurs.
     */
    val fullScreenErrorTitle: Int? = ResourceIds.fullScreenErrorTitle
)
