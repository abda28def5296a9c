/*
 * Holds the settings for the authentication service: a user agent, app and device ids, two
 * endpoints, cache and token timings in milliseconds, the supported account types and two feature
 * flags. Callers read the values through getters. equals, hashCode and toString are written by
 * hand over the stored values. The external token renewer argument is not kept, so every instance
 * reports null for it.
 */
package auth.vinci

class AuthServiceConfig
/**
 * The default timings are 43_200_000 ms (12 h) for user profiles, 86_400_000 ms (24 h) for token
 * validity and 64_800_000 ms (18 h) for renewal, so renewal falls at three quarters of validity.
 * defaultSupportedAccountType has no default and comes after defaulted parameters, so a caller who
 * skips those defaults must pass it as a named argument.
 */
constructor(
        private val wsUserAgent: String,
        private val appId: String,
        private val deviceId: String,
        private val heimdallEndpoint: String,
        private val daltevelEndpoint: String,
        private val userProfilesValidityMs: Long = 43_200_000,
        private val useTokenCache: Boolean = true,
        private val tokenValidityMs: Long = 86_400_000,
        private val tokenRenewalMs: Long = 64_800_000,
        // accepted but not kept: getExternalTokenRenewer() always returns null
        externalTokenRenewer: ExternalTokenRenewer? = null,
        private val defaultSupportedAccountType: List<String>,
        private val enableKpiSiebelIdSwap :Boolean = false,
        private val reportXRIDHeader:Boolean = false
) {

    fun getAppId(): String {
        return appId
    }

    fun getDefaultSupportedAccountTypes(): List<String> {
        return defaultSupportedAccountType
    }

    fun getDeviceId(): String {
        return deviceId
    }

    fun isEnableKpiSiebelIdSwap(): Boolean {
        return enableKpiSiebelIdSwap
    }

    fun getExternalTokenRenewer(): ExternalTokenRenewer? {
        return null
    }

    fun getHeimdallEndpoint(): String {
        return heimdallEndpoint
    }

    fun isReportXRIDHeader(): Boolean {
        return reportXRIDHeader
    }

    fun getTokenValidityMs(): Long {
        return tokenValidityMs
    }

    fun getTokenRenewalMs(): Long {
        return tokenRenewalMs
    }

    fun isUseTokenCache(): Boolean {
        return useTokenCache
    }

    fun getUserProfilesValidityMs(): Long {
        return userProfilesValidityMs
    }

    fun getWsUserAgent(): String {
        return wsUserAgent
    }

    // Compares every stored value, including daltevelEndpoint, which has no getter and so only
    // affects equality, hashing and the string form.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthServiceConfig) return false

        if (wsUserAgent != other.wsUserAgent) return false
        if (appId != other.appId) return false
        if (deviceId != other.deviceId) return false
        if (heimdallEndpoint != other.heimdallEndpoint) return false
        if (daltevelEndpoint != other.daltevelEndpoint) return false
        if (userProfilesValidityMs != other.userProfilesValidityMs) return false
        if (useTokenCache != other.useTokenCache) return false
        if (tokenValidityMs != other.tokenValidityMs) return false
        if (tokenRenewalMs != other.tokenRenewalMs) return false
        // The other instance's renewer is always null, so this check never returns false and the
        // renewer never tells two configs apart.
        if (null != other.getExternalTokenRenewer()) return false
        // List equality is element by element and depends on order, so ["a","b"] and ["b","a"]
        // make the configs unequal.
        if (defaultSupportedAccountType != other.defaultSupportedAccountType) return false
        if (enableKpiSiebelIdSwap != other.enableKpiSiebelIdSwap) return false
        if (reportXRIDHeader != other.reportXRIDHeader) return false

        return true
    }

    // Folds the same values that equals compares, multiplying by 31 at each step, so equal configs
    // always produce equal hashes.
    override fun hashCode(): Int {
        var result = wsUserAgent.hashCode()
        result = 31 * result + appId.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + heimdallEndpoint.hashCode()
        result = 31 * result + daltevelEndpoint.hashCode()
        result = 31 * result + userProfilesValidityMs.hashCode()
        result = 31 * result + useTokenCache.hashCode()
        result = 31 * result + tokenValidityMs.hashCode()
        result = 31 * result + tokenRenewalMs.hashCode()
        // getExternalTokenRenewer() is always null, so this term always adds 0 before the next
        // multiply.
        result = 31 * result + (getExternalTokenRenewer()?.hashCode() ?: 0)
        result = 31 * result + defaultSupportedAccountType.hashCode()
        result = 31 * result + enableKpiSiebelIdSwap.hashCode()
        result = 31 * result + reportXRIDHeader.hashCode()
        return result
    }

    override fun toString(): String {
        // The printed label is VinciAuthenticationDataServiceConfig, not the class name, and the
        // string includes the device id and both endpoints.
        return "VinciAuthenticationDataServiceConfig(wsUserAgent=$wsUserAgent, appId=$appId, deviceId=$deviceId, heimdallEndpoint=$heimdallEndpoint, daltevelEndpoint=$daltevelEndpoint, userProfilesValidityMs=$userProfilesValidityMs, useTokenCache=$useTokenCache, tokenValidityMs=$tokenValidityMs, tokenRenewalMs=$tokenRenewalMs, externalTokenRenewer=${getExternalTokenRenewer()}, defaultSupportedAccountType=$defaultSupportedAccountType, enableKpiSiebelIdSwap=$enableKpiSiebelIdSwap, reportXRIDHeader=$reportXRIDHeader)"
    }


}
