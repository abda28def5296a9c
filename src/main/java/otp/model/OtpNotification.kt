package otp.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * The address property maps to key "adresse"; all fields default to null.
 */
data class OtpNotification (
    @c_2("media")
    val media : String? = null,
    @c_2("notification")
    val notification : String? = null,
    @c_2("adresse")
    val address : String? = null
) {
    override fun toString(): String {
        return "OTPNotificationWsModel(media=$media, notification=$notification, address=$address)"
    }
}
