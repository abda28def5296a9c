package auth.rescue.model

import com.google.gson.annotations.SerializedName

/**
 * Web Service model of the rescue phone number to be modified
 *
 * @property phoneNumber new rescue phone number
 */
data class ModifyRescueMobileRequestWsModel internal constructor(
    @SerializedName("mobileDeSecours")
    internal val phoneNumber: String? = null
) {
    /**
     * Prints the phone number unmasked; a null number prints as null.
     */
    override fun toString(): String {
        return "ModifyRescueMobileRequestWsModel(phoneNumber=$phoneNumber)"
    }
}
