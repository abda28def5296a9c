package auth.rescue.model

import com.google.gson.annotations.SerializedName

/**
 * Model of a request to generate an OTP during a rescue identifier verification procedure
 *
 * @param certificate content of the certificate to be issued
 */
data class GenerateOTPVerificationRequestWsModel internal constructor(
    @SerializedName("securiteActeOtp")

    val certificate: GenerateOTPVerificationCertificateWsModel? = null
) {
    /**
     * Delegates to the certificate's own toString; a missing certificate prints as
     * certificate=null.
     */
    override fun toString(): String {
        return "GenerateOTPVerificationRequestWsModel(certificate=$certificate)"
    }
}
