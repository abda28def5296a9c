package com.dalrera.android.services.privacy.model

/**
 * The path through which consents are asked; its name is sent to the privacy back end.
 */
enum class PrivacyParcours {
    /** The consents the user has not refused yet (dialog at start). */
    REQUEST_OPTOUT,

    /** Every consent at once (dialog at start). */
    REQUEST_OPTIN_ALL,

    /** Every consent one by one (from the dialog's "customize"). */
    REQUEST_OPTIN_DETAILS,

    /** The privacy screen of the settings. */
    SETTINGS
}
