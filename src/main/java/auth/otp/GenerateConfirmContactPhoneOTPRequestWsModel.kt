package auth.otp

import com.google.gson.annotations.SerializedName

/**
 * login is lateinit, so equals, hashCode and toString throw UninitializedPropertyAccessException
 * until it is assigned.
 */
internal class GenerateConfirmContactPhoneOTPRequestWsModel {

    @SerializedName("login")
    lateinit var login: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GenerateConfirmContactPhoneOTPRequestWsModel) return false

        var builder0: Boolean?

        builder0 = (this.login == other.login)

        return builder0
    }

    /**
     * Hash uses login alone, consistent with equals comparing only login.
     */
    override fun hashCode(): Int {
        var builder0: Int?

        builder0 = this.login.hashCode()

        return builder0
    }

    override fun toString(): String {
        var builder0: kotlin.text.StringBuilder?
        var result0: String?

        builder0 = kotlin.text.StringBuilder()

        builder0.append("GenerateConfirmContactPhoneOTPRequestWsModel")

        builder0.append("(")

        builder0.append("login")
        builder0.append("=")
        builder0.append(this.login)

        builder0.append(")")

        result0 = builder0.toString()

        return result0
    }
}
