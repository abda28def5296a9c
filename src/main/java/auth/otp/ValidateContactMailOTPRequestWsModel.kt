/*
 * Request body pairing an OTP code with an optional email, which Gson writes as "otpCode" and
 * "email". Equality compares both fields. The hash and text combine them in the same order.
 */
package auth.otp

import com.google.gson.annotations.SerializedName

internal class ValidateContactMailOTPRequestWsModel {

    /** otp code. */
    @SerializedName("otpCode")
    lateinit var otpCode: String

    /** contact email. */
    @SerializedName("email")
    var email: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValidateContactMailOTPRequestWsModel) return false

        var isEqual: Boolean?

        isEqual = (this.otpCode == other.otpCode)
        // The email is compared only when the codes already match. A code mismatch returns false
        // without reading the email.
        if (isEqual) {
            isEqual = (this.email == other.email)
        }

        return isEqual
    }

    override fun hashCode(): Int {
        var hash: Int?

        hash = 31
        val otpCodeHash = this.otpCode.hashCode()
        // The hash is 31 times the otpCode hash, plus the email hash (0 when the email is null).
        // For example, otpCode "1" (hash 49) with a null email gives 31*49+0 = 1519. otpCode must
        // be set before this runs, or it throws.
        hash = hash.times(otpCodeHash)

        val emailHash = this.email?.hashCode() ?: 0
        hash = hash.plus(emailHash)

        return hash
    }

    override fun toString(): String {
        var builder: StringBuilder?

        builder = StringBuilder()

        builder.append("ValidateContactMailOTPRequestWsModel")

        builder.append("(")

        builder.append("otpCode")
        builder.append("=")
        builder.append(this.otpCode)
        builder.append(", ")

        builder.append("email")
        builder.append("=")
        builder.append(this.email)

        builder.append(")")

        return builder.toString()
    }
}
