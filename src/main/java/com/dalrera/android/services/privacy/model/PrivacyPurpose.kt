package com.dalrera.android.services.privacy.model

import java.io.Serializable

/**
 * One consent question of a privacy response (a purpose such as "STATS" or "PUBCIB"): the value
 * the user gave before ([currentValue]) and the one chosen on screen ([newValue]), with its texts.
 * Not a data class: purposes are keys of the screens' choice maps while [newValue] changes.
 */
class PrivacyPurpose(
    var typeConsent: String? = null,
    var currentValue: Boolean = false,
    var label: String? = null,
    var question: String? = null,
    var shortQuestion: String? = null,
    var longQuestion: String? = null,
    var about: String? = null,
    var defaultValue: Boolean = false,
    var lastModificationDate: String? = null,
    var isConsentExpired: Boolean? = null,
) : Serializable {

    /** The value chosen on screen, sent with the answers. */
    var newValue: Boolean = false

    override fun toString(): String = "PrivacyPurpose($typeConsent: $currentValue -> $newValue)"

    companion object {
        private const val serialVersionUID: Long = 1
    }
}
