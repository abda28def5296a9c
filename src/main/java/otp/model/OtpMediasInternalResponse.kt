package otp.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Defaults let a payload missing "acte" or "medias" still construct.
 */
data class OtpMediasInternalResponse(
        @c_2("acte")
        val certificate : OtpCertificate? = null,
        @c_2("medias")
        val medias : List<OtpMedia> = emptyList()
) {
    override fun toString(): String {
        return "GetOTPMediasInternalResponseWsModel(certificate=$certificate, medias=$medias)"
    }
}
