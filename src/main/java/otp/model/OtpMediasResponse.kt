package otp.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * response stays null when the "reponse" key is absent.
 */
data class OtpMediasResponse(
        @c_2("reponse")
        val response : OtpMediasInternalResponse? = null

) {
    override fun toString(): String {
        return "GetOTPMediasResponseWsModel(response=$response)"
    }
}
