/*
 * Gson model for one OTP media entry. Each of its five JSON string keys maps to a nullable
 * property that stays null when the key is missing.
 */
package otp.model

import com.google.gson.annotations.SerializedName

data class OtpMedia(
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("notification")
        val notification: String? = null,
        @SerializedName("media")
        val media: String? = null,
        @SerializedName("libelle")
        val libelle: String? = null,
        @SerializedName("adresse")
        val adresse: String? = null
) {
    override fun toString(): String {
        return "OTPMediaWsModel(type=$type, notification=$notification, media=$media, libelle=$libelle, adresse=$adresse)"
    }
}
