package auth.rescue.model

import com.google.gson.annotations.SerializedName

/**
 * Content of a certificate to request to have an OTP code verified during a rescue identifier verification procedure
 *
 * @property otpCode code to verify
 */
data class ValidateOTPVerificationCertificateWsModel internal constructor(
    @SerializedName("code")
    private val otpCode: String? = null
) {
    /**
     * Prints the OTP code as given, matching the generated data class format; null prints as null.
     */
    override fun toString(): String {
        return "ValidateOTPVerificationCertificateWsModel(otpCode=$otpCode)"
    }
}
