package privacy.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Fields are mutable and stay null until set or deserialized.
 */
data class PrivacyError2 (
        @c_2("code")
        var code : String? = null,
        @c_2("message")
        var message : String? = null
) {
    override fun toString(): String {
        return "PrivacyErrorWsModel(code=$code, message=$message)"
    }
}
