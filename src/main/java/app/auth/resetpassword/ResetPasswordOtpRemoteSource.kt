/*
 * Adapts the password web-service provider to the OtpDataService contract for password reset. Each
 * interface method delegates to a helper that switches to the injected coroutine context, IO by
 * default, and calls the provider with the parameter's login. Generating a code also passes the
 * selected media.
 */
package app.auth.resetpassword

import account2.OtpMedia
import account2.OtpNotification
import com.dalrera.android.services.common.api.data.DataResult
import app.contracts.OtpDataService
import app.contracts.RuleView
import com.dalrera.android.services.authent.ws.asc.PasswordWsProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * The provider lambda is invoked on every request, so each call uses whatever provider it returns
 * at that moment rather than a cached one.
 */
internal class ResetPasswordOtpRemoteSource(
    private val passwordWsProvider: () -> PasswordWsProvider,
    private val coroutineContext: CoroutineContext = Dispatchers.IO
) : OtpDataService<ResetPasswordOtpParameter> {


    companion object {
        private val logger = LoggerFactory.getLogger(ResetPasswordOtpRemoteSource::class.java)
    }

    override suspend fun getOtp(otpParameter: ResetPasswordOtpParameter): DataResult<OtpNotification> {
        return generateOtpToResetPassword(otpParameter)
    }

    /**
     * The otpCode received here becomes the token argument of validateOtpToResetPassword.
     */
    override suspend fun getOtpFor(otpParameter: ResetPasswordOtpParameter, otpCode: String): DataResult<Unit> {
        return validateOtpToResetPassword(otpParameter, otpCode)
    }


    override suspend fun getOtpState(otpParameter: ResetPasswordOtpParameter): DataResult<List<OtpMedia>> {
        return getOtpMediasToResetPassword(otpParameter)
    }

    suspend fun generateOtpToResetPassword(parameter: ResetPasswordOtpParameter): DataResult<OtpNotification> =
        withContext(coroutineContext) {
            // media is null until bind has been called on the parameter, and it is passed through
            // unchanged in that case.
            passwordWsProvider().generateOTPToResetPassword(parameter.login, parameter.media)
        }


    suspend fun getOtpMediasToResetPassword(parameter: ResetPasswordOtpParameter): DataResult<List<OtpMedia>> =
        withContext(coroutineContext) {
            // Only the login is needed to list the available media, so this call can run before
            // any media is bound.
            passwordWsProvider().getOTPMediasToResetPassword(parameter.login)
        }


    suspend fun validateOtpToResetPassword(
        parameter: ResetPasswordOtpParameter, token: String
    ): DataResult<Unit> = withContext(coroutineContext) {
        passwordWsProvider().validateOTPToResetPassword(parameter.login, token)
    }
}
