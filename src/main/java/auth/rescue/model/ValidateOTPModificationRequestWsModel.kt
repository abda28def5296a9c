package auth.rescue.model

import com.google.gson.annotations.SerializedName

/**
 * Web Service model of a request to verify an OTP during a rescue identifier modification procedure
 *
 * @param certificate content of the certificate to be issued
 */
data class ValidateOTPModificationRequestWsModel internal constructor(
    @SerializedName("securiteActeOtp")

    val certificate: ValidateOTPModificationCertificateWsModel? = null
) {
    /**
     * Delegates to the certificate's own toString; a missing certificate prints as
     * certificate=null.
     */
    override fun toString(): String {
        return "ValidateOTPModificationRequestWsModel(certificate=$certificate)"
    }
}
