/*
 * Request body pairing a login with an OTP code, both required lateinit fields that Gson writes as
 * "login" and "otpCode". Equality, hash and text use both fields, with login first.
 */
package auth.otp

import com.google.gson.annotations.SerializedName

internal class ValidateContactPhoneOTPRequestWsModel {

    /**
     * Both fields are lateinit, so equals, hashCode and toString throw
     * UninitializedPropertyAccessException if either is unset.
     */
    @SerializedName("login")
    lateinit var login: String

    /** otp code. */
    @SerializedName("otpCode")
    lateinit var otpCode: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValidateContactPhoneOTPRequestWsModel) return false

        var isEqual: Boolean?

        isEqual = (this.login == other.login)
        if (isEqual) {
            isEqual = (this.otpCode == other.otpCode)
        }

        return isEqual
    }

    override fun hashCode(): Int {
        var hash: Int?

        val loginHash = this.login.hashCode()
        // The hash is 31 times the login hash, plus the otpCode hash. For example, login "a" (97)
        // and otpCode "1" (49) give 3007+49 = 3056.
        hash = loginHash.times(31)

        val otpCodeHash = this.otpCode.hashCode()
        hash = hash.plus(otpCodeHash)

        return hash
    }

    override fun toString(): String {
        var builder: StringBuilder?

        builder = StringBuilder()

        builder.append("ValidateContactPhoneOTPRequestWsModel")

        builder.append("(")

        builder.append("login")
        builder.append("=")
        builder.append(this.login)
        builder.append(", ")

        builder.append("otpCode")
        builder.append("=")
        builder.append(this.otpCode)

        builder.append(")")

        return builder.toString()
    }
}
