package auth.otp

import com.google.gson.annotations.SerializedName

/**
 * Request body for generating a mail OTP; email may stay null and is then serialized or printed as
 * null.
 */
internal class GenerateConfirmContactMailOTPRequestWsModel {

    /** contact email. */
    @SerializedName("email")
    var email: String? = null

    /**
     * Equality rests only on email, so two instances with null email are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GenerateConfirmContactMailOTPRequestWsModel) return false

        var builder0: Boolean?

        builder0 = (this.email == other.email)

        return builder0
    }

    /**
     * Matches equals: a null email hashes to 0.
     */
    override fun hashCode(): Int {
        var builder0: Int?

        builder0 = this.email?.hashCode() ?: 0

        return builder0
    }

    override fun toString(): String {
        var builder0: kotlin.text.StringBuilder?
        var result0: String?

        builder0 = kotlin.text.StringBuilder()

        builder0.append("GenerateConfirmContactMailOTPRequestWsModel")

        builder0.append("(")

        builder0.append("email")
        builder0.append("=")
        builder0.append(this.email)

        builder0.append(")")

        result0 = builder0.toString()

        return result0
    }
}
