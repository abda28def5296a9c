/*
 * Serves as the Gson request body carrying typeActe, and equality, hash and text form all depend
 * on that one field.
 */
package authent.personal

import com.google.gson.annotations.SerializedName

class PersonalInfoOtpMediaRequest {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PersonalInfoOtpMediaRequest) return false

        if (typeActe != other.typeActe) return false

        return true
    }

    override fun hashCode(): Int {
        return typeActe.hashCode()
    }

    override fun toString(): String {
        return "GeneratePersonalInfoOTPMediaRequestWsModel(typeActe=$typeActe)"
    }

    /**
     * Gson fills this by its serialized name. Until it is set, equals, hashCode and toString
     * throw, because they read it.
     */
    @SerializedName("typeActe")
    private lateinit var typeActe: String

}
