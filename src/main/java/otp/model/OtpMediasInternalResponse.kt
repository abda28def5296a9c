/*
 * Body of the OTP media response, holding the certificate under acte and the entries under medias.
 * The list defaults to empty when the constructor gets no value.
 */
package otp.model

import com.google.gson.annotations.SerializedName

data class OtpMediasInternalResponse(
        @SerializedName("acte")
        val certificate : OtpCertificate? = null,
        @SerializedName("medias")
        val medias : List<OtpMedia> = emptyList()
) {
    override fun toString(): String {
        return "GetOTPMediasInternalResponseWsModel(certificate=$certificate, medias=$medias)"
    }
}
