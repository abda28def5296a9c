package privacy.model

import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * privacyErrorWsModel stays null when the "erreur" key is absent.
 */
data class PrivacyErrorResponse (
        @a_2
        @c_2("erreur")
        var privacyErrorWsModel : PrivacyError2? = null
) {
    override fun toString(): String {
        return "PrivacyErrorResponseWsModel(privacyErrorWsModel=$privacyErrorWsModel)"
    }
}
