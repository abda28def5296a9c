/*
 * Declares OTP operations for a parameter type, plus default helpers that read the sender and
 * extraction pattern from config on the IO dispatcher.
 */
package app.contracts

import app.authentication.DalreraAuthentication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface OtpDataService<T : RuleView> {

    suspend fun getOtpState(otpParameter: T) : Any

    suspend fun getOtp(otpParameter: T): Any

    suspend fun getOtpFor(otpParameter: T, text: String): Any


    suspend fun getSenderAddress(): String = withContext(Dispatchers.IO) {
        with(DalreraAuthentication.getInstance()) {
            // The configured default sender is both the lookup default and the fallback when the
            // provider returns null.
            authenticationConfig.otpConfig.defaultSender.let { defaultSender ->
                authenticationCallback.authProvider.getConfigValue("sun_auth_otp_sender", defaultSender)
                    ?: defaultSender
            }
        }
    }

    suspend fun extractOtpCode(text: String) : String? = withContext(Dispatchers.IO) {
        with(DalreraAuthentication.getInstance()) {

            val regex = authenticationCallback.authProvider.let {
                it.getConfigValue("sun_auth_otp_regexp", "([0-9]{6})")
                    ?: "([0-9]{6})"
            }
            // Takes the whole first match, not a capture group: with the fallback pattern, "code
            // 123456" gives "123456", and text without six consecutive digits gives null.
            Regex(regex)
                .find(input = text)?.groupValues?.first()
        }
    }
}
