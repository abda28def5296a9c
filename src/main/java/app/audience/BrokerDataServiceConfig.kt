/*
 * Holds the settings a broker data service is built from: app name, endpoint, user agent, device
 * identity and a set of on/off switches. It behaves like a hand-written data class, with value
 * equality, hashing and a string form that cover all twelve constructor values.
 */
package app.audience

class BrokerDataServiceConfig(
    val appName: String,
    val endpoint: String,
    private val userAgent: String,
    private val liveAudienceEnabled: Boolean = false,
    private val vodAudienceEnabled: Boolean = false,
    private val qoeReportEnabled: Boolean = false,
    private val errorReportEnabled: Boolean = false,
    private val suiWorkaroundForAudienceEnabled: Boolean = false,
    val deviceId: String,
    val deviceModel: String,
    val deviceOs: String,
    private val targetingAndroidTv: Boolean
) {

    /**
     * Four of the six private switches are exposed read-only here; userAgent, qoeReportEnabled and
     * errorReportEnabled have no getter, yet they still count in equals, hashCode and toString.
     */
    val isLiveAudienceEnabled get() = liveAudienceEnabled
    val isVodAudienceEnabled get() = vodAudienceEnabled
    val isSuiWorkaroundForAudienceEnabled get() = suiWorkaroundForAudienceEnabled
    val isTargetingAndroidTv get() = targetingAndroidTv

    /**
     * Two configs are equal only when all twelve constructor values match, so a new field must be
     * added here and in hashCode together.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BrokerDataServiceConfig) return false
        if (appName != other.appName) return false
        if (endpoint != other.endpoint) return false
        if (userAgent != other.userAgent) return false
        if (liveAudienceEnabled != other.liveAudienceEnabled) return false
        if (vodAudienceEnabled != other.vodAudienceEnabled) return false
        if (qoeReportEnabled != other.qoeReportEnabled) return false
        if (errorReportEnabled != other.errorReportEnabled) return false
        if (suiWorkaroundForAudienceEnabled != other.suiWorkaroundForAudienceEnabled) return false
        if (deviceId != other.deviceId) return false
        if (deviceModel != other.deviceModel) return false
        if (deviceOs != other.deviceOs) return false
        if (targetingAndroidTv != other.targetingAndroidTv) return false
        return true
    }

    /**
     * Uses the usual 31-multiplier fold over the same twelve values equals compares, so equal
     * configs hash alike; for Booleans the JVM hash is 1231 for true and 1237 for false, and Int
     * overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = appName.hashCode()
        result = 31 * result + endpoint.hashCode()
        result = 31 * result + userAgent.hashCode()
        result = 31 * result + liveAudienceEnabled.hashCode()
        result = 31 * result + vodAudienceEnabled.hashCode()
        result = 31 * result + qoeReportEnabled.hashCode()
        result = 31 * result + errorReportEnabled.hashCode()
        result = 31 * result + suiWorkaroundForAudienceEnabled.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + deviceModel.hashCode()
        result = 31 * result + deviceOs.hashCode()
        result = 31 * result + targetingAndroidTv.hashCode()
        return result
    }

    /**
     * Prints every value in full, userAgent and deviceId included.
     */
    override fun toString(): String {
        return "KafkaBrokerDataServiceConfig(appName=$appName, endpoint=$endpoint, userAgent=$userAgent, " +
                "liveAudienceEnabled=$liveAudienceEnabled, vodAudienceEnabled=$vodAudienceEnabled, qoeReportEnabled=$qoeReportEnabled, " +
                "errorReportEnabled=$errorReportEnabled, suiWorkaroundForAudienceEnabled=$suiWorkaroundForAudienceEnabled, deviceId=$deviceId, " +
                "deviceModel=$deviceModel, deviceOs=$deviceOs, isTargetingAndroidTV=$targetingAndroidTv)"
    }
}
