package app.download2

/**
 * Settings for DrmLicenseManager: device identity for custom data, license server URL, user agent
 * and expiry prefetching.
 */
data class ExoMediaLicenseConfig(
     var isTablet :Boolean = false,
     var userAgent : String,
     var widevineLicenseUrl: String,
     var customDataDeviceId : String,
     var customDataDeviceName : String,
     var prefetchLicenseBeforeExpiration : Boolean = false

)
