package otp.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field defaults to null, so entries missing any key still construct.
 */
data class OtpMedia(
        @c_2("type")
        val type: String? = null,
        @c_2("notification")
        val notification: String? = null,
        @c_2("media")
        val media: String? = null,
        @c_2("libelle")
        val libelle: String? = null,
        @c_2("adresse")
        val adresse: String? = null
) {
    override fun toString(): String {
        return "OTPMediaWsModel(type=$type, notification=$notification, media=$media, libelle=$libelle, adresse=$adresse)"
    }
}
