/*
 * Resolves which OTP data service handles a parameter, choosing by the parameter's runtime type
 * and reading stores from the shared authentication instance.
 */
package app.contracts

import app.auth.resetpassword.ResetPasswordOtpParameter
import app.authentication.DalreraAuthentication

internal object InternalOtpFactory : ComponentFactory{
    override fun <T : RuleView> getDataService(otpParameter: T): OtpDataService<T> {
      // Reset parameters get the reset store through an unchecked cast; others go to the local
      // store factory, and a null factory or result throws.
      return when (otpParameter) {
            is ResetPasswordOtpParameter -> DalreraAuthentication
                .getInstance()
                .getResetStore() as OtpDataService<T>
            else -> DalreraAuthentication
                .getInstance()
                .authenticationCallback
                .localStore.let { factory ->
                    factory?.getDataService(otpParameter)?.let { genericSMSOtpService ->
                        genericSMSOtpService
                     } ?: throw IllegalStateException("Unknown parameter")
                }
        }
    }
}
