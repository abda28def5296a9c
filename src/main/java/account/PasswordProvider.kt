package account

/**
 * A provider that checks an account's password against the sign-in service.
 */
interface PasswordProvider
