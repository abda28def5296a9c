package otp.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * isSafe is nullable, so an absent value differs from false.
 */
data class OtpCertificate(
        @c_2("nom")
        val name : String? = null,
        @c_2("securise")
        val isSafe : Boolean? = null
) {
    override fun toString(): String {
        return "OTPCertificateWsModel(name=$name, isSafe=$isSafe)"
    }
}
