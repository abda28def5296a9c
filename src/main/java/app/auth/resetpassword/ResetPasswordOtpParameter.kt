/*
 * Carries the login and the OTP media chosen for a password reset; bind records the media, which
 * only this class can set.
 */
package app.auth.resetpassword

import account2.OtpMedia
import app.contracts.RuleView

data class ResetPasswordOtpParameter(
    var login: String
) : RuleView {

    private var _enabled: Boolean = false
    override fun isEnabled(): Boolean = _enabled

    override fun isVisible(): Boolean = true

    var media: OtpMedia? = null
        private set

    override fun bind(_media: OtpMedia?) {
        media = _media
    }
}
