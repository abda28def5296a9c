/*
 * Request body with one required login, which Gson writes under the JSON key "login". Equality,
 * hash and text all come from that field alone.
 */
package auth.otp

import com.google.gson.annotations.SerializedName

internal class GenerateConfirmContactPhoneOTPRequestWsModel {

    /**
     * lateinit: login must be assigned before equals, hashCode or toString runs. Reading it
     * earlier throws UninitializedPropertyAccessException instead of treating it as null.
     */
    @SerializedName("login")
    lateinit var login: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GenerateConfirmContactPhoneOTPRequestWsModel) return false

        var isEqual: Boolean?

        isEqual = (this.login == other.login)

        return isEqual
    }

    override fun hashCode(): Int {
        var hash: Int?

        hash = this.login.hashCode()

        return hash
    }

    override fun toString(): String {
        var builder: StringBuilder?

        builder = StringBuilder()

        builder.append("GenerateConfirmContactPhoneOTPRequestWsModel")

        builder.append("(")

        builder.append("login")
        builder.append("=")
        builder.append(this.login)

        builder.append(")")

        return builder.toString()
    }
}
