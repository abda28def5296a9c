package auth.vinci

/**
 * Renews the tokens of the account service from outside the app, when the app is set up so.
 */
interface ExternalTokenRenewer
