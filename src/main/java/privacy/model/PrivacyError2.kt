/*
 * Mutable Gson model of an error with a code and a message, both nullable strings read from
 * same-named keys.
 */
package privacy.model

import com.google.gson.annotations.SerializedName

data class PrivacyError2 (
        @SerializedName("code")
        var code : String? = null,
        @SerializedName("message")
        var message : String? = null
) {
    override fun toString(): String {
        return "PrivacyErrorWsModel(code=$code, message=$message)"
    }
}
