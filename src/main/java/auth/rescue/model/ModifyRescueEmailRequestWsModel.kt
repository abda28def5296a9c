package auth.rescue.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Web Service model of the rescue email address to be modified
 *
 * @property emailAddress new rescue email address
 */
data class ModifyRescueEmailRequestWsModel internal constructor(
    @JsonName("emailDeSecours")
    internal val emailAddress: String? = null
) {
    /**
     * Prints the email address unmasked; a null address prints as null.
     */
    override fun toString(): String {
        return "ModifyRescueEmailRequestWsModel(emailAddress=$emailAddress)"
    }
}
