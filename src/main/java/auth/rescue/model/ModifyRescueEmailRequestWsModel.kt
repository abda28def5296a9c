package auth.rescue.model

import com.google.gson.annotations.SerializedName

/**
 * Web Service model of the rescue email address to be modified
 *
 * @property emailAddress new rescue email address
 */
data class ModifyRescueEmailRequestWsModel internal constructor(
    @SerializedName("emailDeSecours")
    internal val emailAddress: String? = null
) {
    /**
     * Prints the email address unmasked; a null address prints as null.
     */
    override fun toString(): String {
        return "ModifyRescueEmailRequestWsModel(emailAddress=$emailAddress)"
    }
}
