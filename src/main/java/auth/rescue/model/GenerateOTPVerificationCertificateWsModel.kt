package auth.rescue.model

import com.google.gson.annotations.SerializedName

/**
 * Content of a certificate to request to have an OTP code generated during a rescue identifier verification procedure
 *
 * @param profilClient client profile to associate this certificate with
 * @param media media used to receive the rescue OTP code
 */
data class GenerateOTPVerificationCertificateWsModel(
    @SerializedName("profilClient")
    val profilClient: String = "",
    @SerializedName("media")
    val media: String? = null) {
    /**
     * Lists both fields unmasked; a null media prints as null, and an unset profilClient prints as
     * an empty string.
     */
    override fun toString(): String {
        return "GenerateOTPVerificationCertificateWsModel(profilClient=$profilClient, media=$media)"
    }
}
