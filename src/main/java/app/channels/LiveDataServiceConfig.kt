/*
 * Holds the settings for a live data service: app and device identity, three endpoints, a user
 * agent, feature flags, a failure validity duration and an optional revision id. It is a plain
 * class, not a data class, so value equality, hashing and the string form are written out by hand
 * over all thirteen constructor properties. Any property added to the constructor must also be
 * added to equals, hashCode and toString, or equal-looking configs will compare unequal or print
 * incompletely.
 */
package app.channels

/**
 * failureDurationValidity defaults to 2 × 60 × 60 × 1000 = 7,200,000, which is two hours when
 * counted in milliseconds.
 */
class LiveDataServiceConfig(
    val app: String,
    val device: String,
    val endpointDaltevel: String,
    val endpointCdn: String,
    val endpointAsgard: String,
    val wsUserAgent: String,

    val showFavoriteThematic: Boolean = false,
    val allowAdultContent: Boolean = false,
    val failureDurationValidity: Long = 2 * 60 * 60 * 1000L,
    val revisionId: String? = null,

    val deviceId: String,
    val deviceName: String,
    val reportXRIDHeader: Boolean = false
) {
    /**
     * The identity check is a shortcut. The fields are then compared in declaration order, and the
     * method returns false at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveDataServiceConfig) return false

        if (app != other.app) return false
        if (device != other.device) return false
        if (endpointDaltevel != other.endpointDaltevel) return false
        if (endpointCdn != other.endpointCdn) return false
        if (endpointAsgard != other.endpointAsgard) return false
        if (wsUserAgent != other.wsUserAgent) return false
        if (showFavoriteThematic != other.showFavoriteThematic) return false
        if (allowAdultContent != other.allowAdultContent) return false
        if (failureDurationValidity != other.failureDurationValidity) return false
        // The nullable revisionId compares equal when both sides are null.
        if (revisionId != other.revisionId) return false
        if (deviceId != other.deviceId) return false
        if (deviceName != other.deviceName) return false
        return reportXRIDHeader == other.reportXRIDHeader
    }

    /**
     * The same thirteen fields are folded with a multiplier of 31, so any two configs that equals
     * accepts get the same hash.
     */
    override fun hashCode(): Int {
        var result = app.hashCode()
        result = 31 * result + device.hashCode()
        result = 31 * result + endpointDaltevel.hashCode()
        result = 31 * result + endpointCdn.hashCode()
        result = 31 * result + endpointAsgard.hashCode()
        result = 31 * result + wsUserAgent.hashCode()
        result = 31 * result + showFavoriteThematic.hashCode()
        result = 31 * result + allowAdultContent.hashCode()
        result = 31 * result + failureDurationValidity.hashCode()
        // A null revisionId contributes 0 to the hash.
        result = 31 * result + (revisionId?.hashCode() ?: 0)
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + deviceName.hashCode()
        result = 31 * result + reportXRIDHeader.hashCode()
        return result
    }

    /**
     * Prints every property, including deviceId and deviceName.
     */
    override fun toString(): String {
        return "LiveDataServiceConfig(app=$app, device=$device, endpointDaltevel=$endpointDaltevel, " +
                "endpointCdn=$endpointCdn, endpointAsgard=$endpointAsgard, wsUserAgent=$wsUserAgent, " +
                "showFavoriteThematic=$showFavoriteThematic, allowAdultContent=$allowAdultContent, failureDurationValidity=$failureDurationValidity, " +
                "revisionId=$revisionId, deviceId=$deviceId, deviceName=$deviceName, reportXRIDHeader=$reportXRIDHeader)"
    }
}
