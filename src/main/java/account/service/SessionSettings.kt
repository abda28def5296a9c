package account.service

import account2.Provider
import android.content.Context

/**
 * Holds a Context, which stays reachable for as long as this instance is kept.
 */
class SessionSettings(
    val context: Context,
    val casAuthConfig: CasConfig,
    val authentFlavor: Environment2,
    val clientProfile: Provider
) {
    /**
     * One-time codes are asked for with the client profile as the profile, from no fixed sender.
     */
    val otpConfig: OtpConfig = OtpConfig(clientProfile.name, "")
}
