package app.drm

/**
 * The properties a DRM system reports (see app.drm2.DrmInfoFactory). A property the DRM could not
 * report is null.
 */
data class DrmInfo(
    val vendor: String? = null,
    val version: String? = null,
    val description: String? = null,
    val algorithms: String? = null,
    val securityLevel: String? = null,
    val systemId: String? = null,
    val privacyMode: String? = null,
    val sessionSharing: String? = null,
    val usageReportingSupport: String? = null,
    val appId: String? = null,
    val origin: String? = null,
    val hdcpLevel: String? = null,
    val maxHdcpLevel: String? = null,
    val maxNumberOfSessions: String? = null,
    val numberOfOpenSessions: String? = null,
    val oemCryptoBuildInformation: String? = null,
    val oemCryptoApiVersion: String? = null,
    val currentSRMVersion: String? = null,
    val sRMUpdateSupport: String? = null,
    val resourceRatingTier: String? = null,
    val atscMode: String? = null,
    val oemCryptoApiMinorVersion: String? = null,
    val analogOutputCapabilities: String? = null,
    val canDisableAnalogOutput: String? = null,
    val deviceUniqueId: String? = null,
    val provisioningUniqueId: String? = null,
    val serviceCertificate: String? = null,
    val provisioningServiceCertificate: String? = null
) {
    /** The DRM system's version ("version" property). */
    val systemVersion: String? get() = version

    /** Major part of the version ("16" of "16.1.0"). */
    val majorVersion: String? get() = version?.substringBefore('.')

    /** Minor part of the version ("1" of "16.1.0"), null when there is none. */
    val minorVersion: String? get() = version?.split('.')?.getOrNull(1)

    /** The device's unique id for this DRM, Base64 ("deviceUniqueId" property). */
    val deviceId: String? get() = deviceUniqueId
}
