package app.attest

import com.google.gson.annotations.SerializedName as c_2

/**
 * osName is sent under the key "os"; the other fields use their own names as keys.
 */
data class AttestCreateRequest(
        @field:c_2("appId") val appId: String? = null,
        @field:c_2("deviceId") val deviceId: String? = null,
        @field:c_2("os") val osName: String? = null,
        @field:c_2("integrityToken") val integrityToken: String? = null
) {
    override fun toString(): String {
        return "SfrAttestCreateRequestWsModel(\nappId=$appId, \ndeviceId=$deviceId, \nosName=$osName, \nintegrityToken=$integrityToken\n)"
    }
}
