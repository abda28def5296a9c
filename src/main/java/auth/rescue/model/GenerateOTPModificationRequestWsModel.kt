package auth.rescue.model

import com.google.gson.annotations.SerializedName

/**
 * Web Service model of a request to generate an OTP during a rescue identifier modification procedure
 *
 * @param certificate content of the certificate to be issued
 */
data class GenerateOTPModificationRequestWsModel internal constructor(
    @SerializedName("securiteActeOtp")

    val certificate: GenerateOTPModificationCertificateWsModel? = null
) {
    /**
     * Delegates to the certificate's own toString; a missing certificate prints as
     * certificate=null.
     */
    override fun toString(): String {
        return "GenerateOTPModificationRequestWsModel(certificate=$certificate)"
    }
}
