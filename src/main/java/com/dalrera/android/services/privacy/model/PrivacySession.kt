package com.dalrera.android.services.privacy.model

/**
 * Whose consents are asked: a line of the account ([identifiant], its number or id), with the
 * label shown to the user ([pseudo]).
 */
data class PrivacySession(
    val identifiant: String,
    val pseudo: String?,
    val type: Type = Type.E_CLIENT,
) {
    enum class Type {
        E_CLIENT
    }
}
