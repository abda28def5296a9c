/*
 * Outer Gson wrapper of the OTP media response; the body under the reponse key is null when
 * absent.
 */
package otp.model

import com.google.gson.annotations.SerializedName

data class OtpMediasResponse(
        @SerializedName("reponse")
        val response : OtpMediasInternalResponse? = null

) {
    override fun toString(): String {
        return "GetOTPMediasResponseWsModel(response=$response)"
    }
}
