/*
 * Defines the path suffix OtpNavGraph nests media selection under.
 */
package navigation

sealed class OtpRoute(val route: String) {
    data object SelectOtpMedia : OtpRoute("otp/select_media")
}
