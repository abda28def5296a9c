package auth.rescue.model

import com.google.gson.annotations.SerializedName

/**
 * Content of a certificate to request to have an OTP code generated during a rescue identifier modification procedure
 *
 * @param profilClient client profile to associate this certificate with
 * @param rescueMediaValue email address or MSISDN (current rescue identifier) that will receive the rescue OTP code
 */
data class GenerateOTPModificationCertificateWsModel(
    @SerializedName("profilClient")
    val profilClient: String = "",
    @SerializedName("adresseNotification")
    val rescueMediaValue: String? = null) {
    /**
     * Lists both fields unmasked; a null rescueMediaValue prints as null, and an unset
     * profilClient prints as an empty string.
     */
    override fun toString(): String {
        return "GenerateOTPModificationCertificateWsModel(profilClient=$profilClient, rescueMediaValue=$rescueMediaValue)"
    }
}
