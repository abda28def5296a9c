/*
 * Drawable and string resource ids for the login screen, with defaults taken from the login
 * module's R class; the theme provides an instance through LocalAuthentUiDisplay.
 */
package theme

import androidx.annotation.Nullable
import androidx.annotation.StringRes
import login.R

/**
 * Both placeholder fields default to the same strings as their labels, and headerLogoRes is the
 * only field whose default is null.
 */
data class AuthentUiLoginDisplay(
    @Nullable val headerLogoRes: Int? = null,
    val succeedLoginVerificationRes: Int = R.drawable.baseline_check_24,
    val loginHelpIconRes: Int = R.drawable.outline_help_outline_24,
    @Nullable @StringRes val loginLabelStringRes: Int? = R.string.login_label,
    @Nullable @StringRes val loginPlaceHolderStringRes: Int? = R.string.login_label,
    @Nullable @StringRes val helpIconContentDescription: Int? = R.string.help_icon_content_description,
    @Nullable @StringRes val passwordLabelStringRes: Int? = R.string.password_label,
    @Nullable @StringRes val passwordPlaceHolderStringRes: Int? = R.string.password_label,
    @StringRes
    val connectButtonLabelRes: Int = R.string.log_in_button_label,

)
