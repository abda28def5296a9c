/*
 * Request body with one optional email, which Gson writes under the JSON key "email". Equality,
 * hash and text all come from that field alone, so two instances with a null email are equal and
 * both hash to 0.
 */
package auth.otp

import com.google.gson.annotations.SerializedName

internal class GenerateConfirmContactMailOTPRequestWsModel {

    /** contact email. */
    @SerializedName("email")
    var email: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GenerateConfirmContactMailOTPRequestWsModel) return false

        var isEqual: Boolean?

        isEqual = (this.email == other.email)

        return isEqual
    }

    override fun hashCode(): Int {
        var hash: Int?

        hash = this.email?.hashCode() ?: 0

        return hash
    }

    override fun toString(): String {
        var builder: StringBuilder?

        builder = StringBuilder()

        builder.append("GenerateConfirmContactMailOTPRequestWsModel")

        builder.append("(")

        builder.append("email")
        builder.append("=")
        // A null email is appended as the text null, which gives
        // GenerateConfirmContactMailOTPRequestWsModel(email=null).
        builder.append(this.email)

        builder.append(")")

        return builder.toString()
    }
}
