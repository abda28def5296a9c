/*
 * Carries the same license data as LicenseCache with the URI stored as a string id, converting one
 * way through toString and back through Uri.parse.
 */
package licence.store

import android.net.Uri

class LicenseCacheEntry(
    val id: String,
    val offlineLicenseKeySetId: ByteArray,
    val licenseValidityMillis:Long,
    val licenseDurationMillis:Long
) {
    constructor(licenseCache: LicenseCache) : this(
        licenseCache.mediaStreamUri.toString(),
        licenseCache.offlineLicenseKeySetId,
        licenseCache.licenseValidityMillis,
        licenseCache.licenseDurationMillis
    )

    fun toLicenseCache() : LicenseCache {
        return LicenseCache(
            Uri.parse(id),
            offlineLicenseKeySetId,
            licenseValidityMillis,
            licenseDurationMillis
        )
    }
}
