package app.auth.errors

import account2.OtpMedia
import account2.PasswordErrorType as PasswordError2

/**
 * Codes must match exactly, including case, and any code not listed maps to OTHER.
 */
fun fromErrorCode(errorCode: String): PasswordError2 {
    return when (errorCode) {
        "NOUVEAU_MOT_DE_PASSE_DIFFERENT_AUX_DERNIERS_MOTS_DE_PASSE" -> PasswordError2.NEW_PASSWORD_MUST_BE_DIFFERENT
        "CARACTERES_NON_AUTORISES" -> PasswordError2.NEW_PASSWORD_FORBIDDEN_CHARACTERS
        "TAILLE_MOT_DE_PASSE_INCORRECT" -> PasswordError2.NEW_PASSWORD_LENGTH
        "ANCIEN_MOT_DE_PASSE_INCORRECT" -> PasswordError2.PREVIOUS_PASSWORD_INCORRECT
        "NOMBRE_CARACTERES_NUMERIQUES_INCORRECT" -> PasswordError2.NEW_PASSWORD_DIGITAL_CHARACTERS_COUNT
        "ANCIEN_MOT_DE_PASSE_OBLIGATOIRE" -> PasswordError2.PREVIOUS_PASSWORD_MANDATORY
        "NOUVEAU_MOT_DE_PASSE_OBLIGATOIRE" -> PasswordError2.NEW_PASSWORD_MANDATORY
        "ACTE_SECURISE_PAR_CODE_OTP" -> PasswordError2.NEED_VALIDATED_OTP
        "NOMBRE_CARACTERES_MAJISCULE_OU_MINUSCULE_INCORRECT" -> PasswordError2.NEW_PASSWORD_UPPERCASE_LOWERCASE_CHARACTERS_COUNT
        "CLIENT_INCONNU" -> PasswordError2.UNKNOWN_CLIENT
        else -> PasswordError2.OTHER
    }
}

/**
 * Copies all five fields unchanged from the otp model into the account2 OtpMedia.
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
