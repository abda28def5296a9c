/*
 * Gson model of an OTP notification target: media and notification kinds plus the destination read
 * from the JSON key adresse. Each is null when missing.
 */
package otp.model

import com.google.gson.annotations.SerializedName

data class OtpNotification (
    @SerializedName("media")
    val media : String? = null,
    @SerializedName("notification")
    val notification : String? = null,
    @SerializedName("adresse")
    val address : String? = null
) {
    override fun toString(): String {
        return "OTPNotificationWsModel(media=$media, notification=$notification, address=$address)"
    }
}
