package auth.otp

import com.google.gson.annotations.SerializedName

internal class ValidateContactMailOTPRequestWsModel {

    /** otp code. */
    @SerializedName("otpCode")
    lateinit var otpCode: String

    /** contact email. */
    @SerializedName("email")
    var email: String? = null

    /**
     * otpCode is lateinit; comparing an instance whose code was never set throws instead of
     * returning false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValidateContactMailOTPRequestWsModel) return false

        var builder0: Boolean?

        builder0 = (this.otpCode == other.otpCode)
        // email is compared only when the OTP codes already match.
        if (builder0) {
            builder0 = (this.email == other.email)
        }

        return builder0
    }

    /**
     * Hash is 31 * otpCode hash + email hash, with 0 for a null email; e.g. code hash 2 and no
     * email give 62. Int overflow wraps silently.
     */
    override fun hashCode(): Int {
        var builder0: Int?

        builder0 = 31
        val op1 = this.otpCode.hashCode()
        builder0 = builder0.times(op1)

        val op2 = builder0
        val op3 = this.email?.hashCode() ?: 0
        builder0 = op2.plus(op3)

        return builder0
    }

    override fun toString(): String {
        var builder0: kotlin.text.StringBuilder?
        var result0: String?

        builder0 = kotlin.text.StringBuilder()

        builder0.append("ValidateContactMailOTPRequestWsModel")

        builder0.append("(")

        builder0.append("otpCode")
        builder0.append("=")
        builder0.append(this.otpCode)
        builder0.append(", ")

        builder0.append("email")
        builder0.append("=")
        builder0.append(this.email)

        builder0.append(")")

        result0 = builder0.toString()

        return result0
    }
}
