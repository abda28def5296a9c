package auth.errors

import com.google.gson.annotations.SerializedName

/**
 * Body of a request for the medias a one-time code can be sent to: the act the code secures, when
 * the service needs it.
 */
class OtpVerificationMediasRequest(
    @SerializedName("typeActe") val typeActe: String? = null
) {
    companion object {
        /** A request for the medias of any act. */
        @JvmField
        val DEFAULT = OtpVerificationMediasRequest()
    }
}
