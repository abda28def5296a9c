/*
 * Snapshots a DRM engine's properties into one app.drm.DrmInfo record. Android's MediaDrm and
 * media3's FrameworkMediaDrm are each wrapped in a small PropertyReader adapter, so
 * fromPropertyReader is the one place that reads every field. Each property is read on its own,
 * and an exception turns only that field into null, so a device lacking some properties still
 * yields a partly filled record. String properties are stored as read, and byte-array properties
 * are stored as Base64 text without line breaks.
 */
package app.drm2

import android.media.MediaDrm
import android.util.Base64
import androidx.media3.exoplayer.drm.FrameworkMediaDrm

/**
 * Holds no instance state; every entry point lives in its companion object.
 */
abstract class DrmInfoFactory {

    companion object {

        private val log = org.slf4j.LoggerFactory.getLogger(DrmInfoFactory::class.java)

        /**
         * Wraps the platform object in an adapter, so a property that fails to read becomes a null
         * field rather than an exception.
         */
        fun fromMediaDrm(mediaDrm: MediaDrm): app.drm.DrmInfo {
            return fromPropertyReader(MediaDrmPropertyReader(mediaDrm))
        }

        fun fromFrameworkMediaDrm(frameworkMediaDrm: FrameworkMediaDrm): app.drm.DrmInfo {
            return fromPropertyReader(FrameworkPropertyReader(frameworkMediaDrm))
        }

        fun fromPropertyReader(mediaDrm: PropertyReader): app.drm.DrmInfo {
            // Keys are passed exactly as written, including the two that start with an upper-case
            // letter. The last four fields use the byte-array read and hold Base64 text, and the
            // rest hold raw strings.
            return app.drm.DrmInfo(
                vendor = mediaDrm.readStringProperty("vendor"),
                version = mediaDrm.readStringProperty("version"),
                description = mediaDrm.readStringProperty("description"),
                algorithms = mediaDrm.readStringProperty("algorithms"),
                securityLevel = mediaDrm.readStringProperty("securityLevel"),
                systemId = mediaDrm.readStringProperty("systemId"),
                privacyMode = mediaDrm.readStringProperty("privacyMode"),
                sessionSharing = mediaDrm.readStringProperty("sessionSharing"),
                usageReportingSupport = mediaDrm.readStringProperty("usageReportingSupport"),
                appId = mediaDrm.readStringProperty("appId"),
                origin = mediaDrm.readStringProperty("origin"),
                hdcpLevel = mediaDrm.readStringProperty("hdcpLevel"),
                maxHdcpLevel = mediaDrm.readStringProperty("maxHdcpLevel"),
                maxNumberOfSessions = mediaDrm.readStringProperty("maxNumberOfSessions"),
                numberOfOpenSessions = mediaDrm.readStringProperty("numberOfOpenSessions"),
                oemCryptoBuildInformation = mediaDrm.readStringProperty("oemCryptoBuildInformation"),
                oemCryptoApiVersion = mediaDrm.readStringProperty("oemCryptoApiVersion"),
                currentSRMVersion = mediaDrm.readStringProperty("CurrentSRMVersion"),
                sRMUpdateSupport = mediaDrm.readStringProperty("SRMUpdateSupport"),
                resourceRatingTier = mediaDrm.readStringProperty("resourceRatingTier"),
                atscMode = mediaDrm.readStringProperty("atscMode"),
                oemCryptoApiMinorVersion = mediaDrm.readStringProperty("oemCryptoApiMinorVersion"),
                analogOutputCapabilities = mediaDrm.readStringProperty("analogOutputCapabilities"),
                canDisableAnalogOutput = mediaDrm.readStringProperty("canDisableAnalogOutput"),
                deviceUniqueId = mediaDrm.readBase64Property("deviceUniqueId"),
                provisioningUniqueId = mediaDrm.readBase64Property("provisioningUniqueId"),
                serviceCertificate = mediaDrm.readBase64Property("serviceCertificate"),
                provisioningServiceCertificate = mediaDrm.readBase64Property("provisioningServiceCertificate")
            )
        }

        /**
         * Retrieves a property as a string.
         *
         * This method attempts to read the value of the specified property using the provided
         * `PropertyReader`. If the property cannot be read (e.g., due to an exception), it returns null.
         *
         * @param propertyName The name of the property to retrieve.
         * @return The string value of the property, or null if it cannot be read.
         */
        private fun PropertyReader.readStringProperty(propertyName: String): String? {
            // Catching Exception turns an unsupported name and an engine failure alike into null;
            // Errors are not caught.
            return try {
                this.getPropertyString(propertyName)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Retrieves a byte array property encoded as Base64 without line wrapping,
         * or null if it cannot be read.
         */
        private fun PropertyReader.readBase64Property(propertyName: String): String? {
            return try {
                // A failure in the read or in the encoding gives null. NO_WRAP keeps an identifier
                // or certificate of any length on one line with no newline characters.
                Base64.encodeToString(getPropertyByteArray(propertyName), Base64.NO_WRAP)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Lets fromPropertyReader work with either engine type, or with any other source that can
         * answer these two lookups.
         */
        interface PropertyReader {
            fun getPropertyString(propertyName: String): String
            fun getPropertyByteArray(propertyName: String): ByteArray
        }

        /**
         * Forwards straight to MediaDrm; its exceptions reach the read helpers, which turn them
         * into null.
         */
        internal class MediaDrmPropertyReader(private val mediaDrm: MediaDrm) : PropertyReader {
            override fun getPropertyString(propertyName: String): String = mediaDrm.getPropertyString(propertyName)
            override fun getPropertyByteArray(propertyName: String): ByteArray = mediaDrm.getPropertyByteArray(propertyName)
        }

        /**
         * Forwards the same way to media3's FrameworkMediaDrm wrapper.
         */
        internal class FrameworkPropertyReader(private val frameworkMediaDrm: FrameworkMediaDrm) : PropertyReader {
            override fun getPropertyString(propertyName: String): String = frameworkMediaDrm.getPropertyString(propertyName)
            override fun getPropertyByteArray(propertyName: String): ByteArray = frameworkMediaDrm.getPropertyByteArray(propertyName)
        }
    }
}
