/*
 * Gson wrapper carrying a PrivacyError2 under the erreur key. @Expose marks the field for Gson
 * builders that serialize only exposed fields.
 */
package privacy.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PrivacyErrorResponse (
        @Expose
        @SerializedName("erreur")
        var privacyErrorWsModel : PrivacyError2? = null
) {
    override fun toString(): String {
        return "PrivacyErrorResponseWsModel(privacyErrorWsModel=$privacyErrorWsModel)"
    }
}
