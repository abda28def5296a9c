/*
 * Converts password-change error codes from the server into PasswordErrorType values, and converts
 * the one-time-code media model into the account2 domain type.
 */
package app.auth.errors

import account2.OtpMedia
import account2.PasswordErrorType

/**
 * Matching is exact and case-sensitive, and any unlisted code, including an empty one, becomes
 * OTHER; for example, "CLIENT_INCONNU" maps to UNKNOWN_CLIENT but "client_inconnu" maps to OTHER.
 */
fun fromErrorCode(errorCode: String): PasswordErrorType {
    return when (errorCode) {
        "NOUVEAU_MOT_DE_PASSE_DIFFERENT_AUX_DERNIERS_MOTS_DE_PASSE" -> PasswordErrorType.NEW_PASSWORD_MUST_BE_DIFFERENT
        "CARACTERES_NON_AUTORISES" -> PasswordErrorType.NEW_PASSWORD_FORBIDDEN_CHARACTERS
        "TAILLE_MOT_DE_PASSE_INCORRECT" -> PasswordErrorType.NEW_PASSWORD_LENGTH
        "ANCIEN_MOT_DE_PASSE_INCORRECT" -> PasswordErrorType.PREVIOUS_PASSWORD_INCORRECT
        "NOMBRE_CARACTERES_NUMERIQUES_INCORRECT" -> PasswordErrorType.NEW_PASSWORD_DIGITAL_CHARACTERS_COUNT
        "ANCIEN_MOT_DE_PASSE_OBLIGATOIRE" -> PasswordErrorType.PREVIOUS_PASSWORD_MANDATORY
        "NOUVEAU_MOT_DE_PASSE_OBLIGATOIRE" -> PasswordErrorType.NEW_PASSWORD_MANDATORY
        "ACTE_SECURISE_PAR_CODE_OTP" -> PasswordErrorType.NEED_VALIDATED_OTP
        "NOMBRE_CARACTERES_MAJISCULE_OU_MINUSCULE_INCORRECT" -> PasswordErrorType.NEW_PASSWORD_UPPERCASE_LOWERCASE_CHARACTERS_COUNT
        "CLIENT_INCONNU" -> PasswordErrorType.UNKNOWN_CLIENT
        else -> PasswordErrorType.OTHER
    }
}

/**
 * Fields are copied one to one, and only the source's adresse is renamed to address.
 */
fun otp.model.OtpMedia.toDomain(): OtpMedia {
    return OtpMedia(
        type = type,
        notification = notification,
        media = media,
        libelle = libelle,
        address = adresse
    )
}
