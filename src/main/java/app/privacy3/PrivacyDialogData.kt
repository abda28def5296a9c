/*
 * Immutable settings for a privacy dialog: two button-visibility flags, the accept button's text
 * (a resource text by default), an optional pseudo, a PrivacyDataResponse and an optional
 * parcours, with generated copy() for variants.
 */
package app.privacy3

import app.config4.StringIds
import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import com.dalrera.android.services.privacy.model.PrivacyParcours

data class PrivacyDialogData(
    val showDenyAllButton : Boolean = false,
    val acceptButtonText: UiText = UiText.ResourceText(StringIds.stringSearch),
    val showManageConsentsButton : Boolean = true,
    val pseudo : String? = null,
    val privacyDataResponse : PrivacyDataResponse = PrivacyDataResponse(),
    val parcours: PrivacyParcours? = null

)
