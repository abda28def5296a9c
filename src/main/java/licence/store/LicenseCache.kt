/*
 * Holds a media stream URI together with its offline license key set id and two millisecond
 * values, with value equality that compares the key set id by content.
 */
package licence.store

import android.net.Uri
import java.util.Arrays

/**
 * POJO to store license related information
 */
class LicenseCache(
    val mediaStreamUri: Uri,
    val offlineLicenseKeySetId: ByteArray,
    val licenseValidityMillis:Long,
    val licenseDurationMillis:Long
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class check makes instances of a subclass unequal to a LicenseCache even when all
        // fields match.
        if (other?.javaClass != javaClass) return false

        other as LicenseCache

        if (mediaStreamUri != other.mediaStreamUri) return false
        if (licenseValidityMillis != other.licenseValidityMillis) return false
        if (licenseDurationMillis != other.licenseDurationMillis) return false
        // ByteArray equality is by reference, so contentEquals is needed to treat two copies of
        // the same key set id as equal.
        if (!offlineLicenseKeySetId.contentEquals(other.offlineLicenseKeySetId)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mediaStreamUri.hashCode()
        result = 31 * result + licenseValidityMillis.hashCode()
        result = 31 * result + licenseDurationMillis.hashCode()
        // contentHashCode matches the content comparison in equals, so equal instances give equal
        // hash codes.
        result = 31 * result + offlineLicenseKeySetId.contentHashCode()
        return result
    }

    override fun toString(): String {
        // contentToString prints the array's bytes rather than its identity.
        return "LicenseCache(mediaStreamUri=$mediaStreamUri, offlineLicenseKeySetId=${offlineLicenseKeySetId.contentToString()}, licenseValidityMillis=$licenseValidityMillis, licenseDurationMillis=$licenseDurationMillis)"
    }
}
