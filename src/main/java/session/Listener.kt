package session

/**
 * Listens to the password service of the sign-in library.
 */
interface Listener
