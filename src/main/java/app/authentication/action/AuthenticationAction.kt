/*
 * Defines a closed set of authentication actions, each a singleton with a fixed string name; the
 * empty companion lets extensions attach to the type.
 */
package app.authentication.action

sealed class AuthenticationAction(val name: String) {
    companion object

    data object NewPassword : AuthenticationAction("newPassword")
    data object OtpResetPassword : AuthenticationAction("otpResetPassword")
    data object ResetPasswordSucceed : AuthenticationAction("resetPasswordSucceed")
    data object GetLogin : AuthenticationAction("getLogin")
}
