/*
 * Holds the app id, device id, OS name and integrity token as nullable fields that Gson reads and
 * writes under the names in each @SerializedName.
 */
package app.attest

import com.google.gson.annotations.SerializedName

data class AttestCreateRequest(
        @field:SerializedName("appId") val appId: String? = null,
        @field:SerializedName("deviceId") val deviceId: String? = null,
        @field:SerializedName("os") val osName: String? = null,
        @field:SerializedName("integrityToken") val integrityToken: String? = null
) {
    /**
     * Prints all four values, one per line and integrityToken included, under a fixed label
     * instead of the class name.
     */
    override fun toString(): String {
        return "SfrAttestCreateRequestWsModel(\nappId=$appId, \ndeviceId=$deviceId, \nosName=$osName, \nintegrityToken=$integrityToken\n)"
    }
}
