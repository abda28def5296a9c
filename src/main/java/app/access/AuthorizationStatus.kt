package app.access

/**
 * What a service's configuration allows a line: the service, a redirection to the offer, or
 * nothing because the line is suspended, terminated or blocked.
 */
enum class AuthorizationStatus {
    AUTHORIZED,
    REDIRECTED,
    SUSPENDED,
    TERMINATED,
    BLOCKED
}
