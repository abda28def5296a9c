package app.exception

/**
 * A DRM licence could not be requested or built.
 */
class LicenseException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
