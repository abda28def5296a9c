/*
 * Holds the drawable resources the sign-in screens fall back to. @JvmField exposes each one to
 * Java callers as a plain static field.
 */
package app.auth.defaults

import com.welvelia.android.gen8.sfr.R

/**
 * The icons the sign-in screens show when their theme gives none.
 */
object DisplayDefaults {
    @JvmField val hyperLinkDrawableResId: Int = R.drawable.link_icon
    @JvmField val loginFieldLeadingIconResId: Int = R.drawable.ic_account
    @JvmField val passwordFieldLeadingIconResId: Int = R.drawable.authent_ic_password
    /**
     * Same drawable as the password field's leading icon.
     */
    @JvmField val confirmPasswordFieldLeadingIconResId: Int = R.drawable.authent_ic_password
    @JvmField val showPasswordFieldTrailingIconResId: Int = R.drawable.authent_ic_show_password
    @JvmField val hidePasswordFieldTrailingIconResId: Int = R.drawable.authent_ic_hide_password
    @JvmField val successCheckedIcon: Int = R.drawable.baseline_check_24
    @JvmField val warningIcon: Int = R.drawable.ic_notification_warning
    /**
     * Rule icons come as an unchecked and a checked drawable, one for each state of a rule.
     */
    @JvmField val uncheckedRuleIcon: Int = R.drawable.unchecked_icon
    @JvmField val checkedRuleIcon: Int = R.drawable.checked_icon
    @JvmField val loginHelpIcon: Int = R.drawable.outline_help_outline_24
}
