/*
 * Gson model for the certificate object, read from the JSON keys nom and securise; both fields are
 * null when absent.
 */
package otp.model

import com.google.gson.annotations.SerializedName

data class OtpCertificate(
        @SerializedName("nom")
        val name : String? = null,
        @SerializedName("securise")
        val isSafe : Boolean? = null
) {
    override fun toString(): String {
        return "OTPCertificateWsModel(name=$name, isSafe=$isSafe)"
    }
}
