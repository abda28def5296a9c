package authent.ui.login

/**
 * What the last check of the typed login answered: not checked yet, known login, unknown login.
 */
enum class LoginValidity {
    UNKNOWN,
    VALID,
    INVALID
}
