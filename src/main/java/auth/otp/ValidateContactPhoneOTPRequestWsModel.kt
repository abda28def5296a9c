package auth.otp

import com.google.gson.annotations.SerializedName

/**
 * Both fields are lateinit; equals, hashCode or toString on an instance missing either one throws.
 */
internal class ValidateContactPhoneOTPRequestWsModel {

    @SerializedName("login")
    lateinit var login: String

    /** otp code. */
    @SerializedName("otpCode")
    lateinit var otpCode: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValidateContactPhoneOTPRequestWsModel) return false

        var builder0: Boolean?

        builder0 = (this.login == other.login)
        // otpCode is compared only when the logins already match.
        if (builder0) {
            builder0 = (this.otpCode == other.otpCode)
        }

        return builder0
    }

    /**
     * Hash is login hash * 31 + otpCode hash; e.g. hashes 1 and 2 give 33. Overflow wraps without
     * error.
     */
    override fun hashCode(): Int {
        var builder0: Int?

        val op0 = this.login.hashCode()
        builder0 = op0.times(31)

        val op1 = builder0
        val op2 = this.otpCode.hashCode()
        builder0 = op1.plus(op2)

        return builder0
    }

    override fun toString(): String {
        var builder0: kotlin.text.StringBuilder?
        var result0: String?

        builder0 = kotlin.text.StringBuilder()

        builder0.append("ValidateContactPhoneOTPRequestWsModel")

        builder0.append("(")

        builder0.append("login")
        builder0.append("=")
        builder0.append(this.login)
        builder0.append(", ")

        builder0.append("otpCode")
        builder0.append("=")
        builder0.append(this.otpCode)

        builder0.append(")")

        result0 = builder0.toString()

        return result0
    }
}
