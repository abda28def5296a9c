/*
 * Serves as the Gson request body carrying typeActe and an optional media value, and both fields
 * take part in equality, hash and text form.
 */
package authent.personal

import com.google.gson.annotations.SerializedName

class PersonalInfoOtpRequest {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PersonalInfoOtpRequest) return false

        if (typeActe != other.typeActe) return false
        if (media != other.media) return false

        return true
    }

    override fun hashCode(): Int {
        var result = typeActe.hashCode()
        // The two hashes are combined with the usual multiplier of 31, and a null media
        // contributes 0.
        result = 31 * result + (media?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GeneratePersonalInfoOTPRequestWsModel(typeActe=$typeActe, media=$media)"
    }

    /**
     * Nothing shown assigns this, so equals, hashCode and toString throw until it is set.
     */
    @SerializedName("typeActe")
    private lateinit var typeActe: String

    @SerializedName("media")
    private var media: String? = null

}
