/*
 * Immutable state for a privacy consents screen. The defaults give no error, a resource-backed
 * header, no texts and no purposes, so a fresh instance holds only the header.
 */
package app.consents.ui

import app.config4.StringIds
import app.privacy3.UiText
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import com.dalrera.android.services.privacy.ui.widget.ConsentValue

/**
 * As a data class, a changed state is made with copy(), and equality compares every field.
 */
data class PrivacyConsentsScreenData(
    val isError : Boolean = false,
    val header : UiText? = UiText.ResourceText(StringIds.privacy_consents_header),
    val subHeader : String? = null,
    val intro : String? = null,
    val footer : String? = null,
    val privacyPurposes : Map<PrivacyPurpose, ConsentValue>? = null,
    val displayWarningBeforeKillApp : Boolean = false,
)
