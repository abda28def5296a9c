package app.access

import errors.ErrorDescriptor

/**
 * The service configuration (CDN) names no entry for the service whose access is checked, so the
 * check fails (config.ConfigRepository).
 */
object MissingServiceConfigError : ErrorDescriptor {
    override fun toErrorValue(): String = "missing_service_config"
}
