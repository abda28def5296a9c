/*
 * Holds immutable privacy and consent settings as constructor values and exposes them through
 * getter methods. All ten fields feed the hand-written equals, hashCode and toString, so two
 * configs built from the same values compare equal and hash alike. PrivacyManager reads the
 * cancel, opt-in and opt-out flags from it. Only privacySource has no default, so it is the one
 * argument every caller must supply.
 */
package app.config4

import app.webservice.WebServiceFlavor

/**
 * privacySource comes after two defaulted parameters, so a caller passing it by position must also
 * pass the flavor and endpoint mode; named arguments avoid that.
 * forceOptinAllAndOptOutDialogInDebug has no getter and is read only by equals, hashCode and
 * toString.
 */
class PrivacyConfig constructor (
    private val webServiceFlavor: WebServiceFlavor = DEFAULT_FLAVOR,
    private val endPointMode: EndPointMode = EndPointMode.DEFAULT,
    private val privacySource: String,
    private val gelDurationForRequestConsentsInMinute : Long = 1440L,
    private val privacyPolicyUrl : String? = null,
    private val vendorListUrl : String? = null,
    private val requestOptInConsents : Boolean = true,
    private val requestOptOutConsents: Boolean = false,
    private val allowCancelConsentRequest: Boolean = false,
    private val forceOptinAllAndOptOutDialogInDebug: Boolean= false)  {

    fun isAllowCancelConsentRequest() = allowCancelConsentRequest

    fun getEndPointMode() = endPointMode

    /**
     * The default of 1440 equals 24 hours when counted in minutes, as the getter name says.
     */
    fun getGelDurationForRequestConsentsInMinute() = gelDurationForRequestConsentsInMinute

    fun getPrivacyPolicyUrl() = privacyPolicyUrl

    fun getPrivacySource() = privacySource

    fun isRequestOptInConsents() = requestOptInConsents

    fun isRequestOptOutConsents() = requestOptOutConsents

    fun getVendorListUrl() = vendorListUrl

    fun getWebServiceFlavor() = webServiceFlavor

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrivacyConfig) return false

        if (webServiceFlavor != other.webServiceFlavor) return false
        if (endPointMode != other.endPointMode) return false
        if (privacySource != other.privacySource) return false
        if (gelDurationForRequestConsentsInMinute != other.gelDurationForRequestConsentsInMinute) return false
        if (privacyPolicyUrl != other.privacyPolicyUrl) return false
        if (vendorListUrl != other.vendorListUrl) return false
        if (requestOptInConsents != other.requestOptInConsents) return false
        if (requestOptOutConsents != other.requestOptOutConsents) return false
        if (allowCancelConsentRequest != other.allowCancelConsentRequest) return false
        if (forceOptinAllAndOptOutDialogInDebug != other.forceOptinAllAndOptOutDialogInDebug) return false

        return true
    }

    /**
     * Combines the fields in the same order equals compares them, multiplying the running value by
     * 31 before each add. The nullable URLs add 0 when null, so configs that are equal always
     * produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = webServiceFlavor.hashCode()
        result = 31 * result + endPointMode.hashCode()
        result = 31 * result + privacySource.hashCode()
        result = 31 * result + gelDurationForRequestConsentsInMinute.hashCode()
        result = 31 * result + (privacyPolicyUrl?.hashCode() ?: 0)
        result = 31 * result + (vendorListUrl?.hashCode() ?: 0)
        result = 31 * result + requestOptInConsents.hashCode()
        result = 31 * result + requestOptOutConsents.hashCode()
        result = 31 * result + allowCancelConsentRequest.hashCode()
        result = 31 * result + forceOptinAllAndOptOutDialogInDebug.hashCode()
        return result
    }

    override fun toString(): String {
        return "PrivacyConfig(webServiceFlavor=$webServiceFlavor, endPointMode=$endPointMode, privacySource=$privacySource, gelDurationForRequestConsentsInMinute=$gelDurationForRequestConsentsInMinute, privacyPolicyUrl=$privacyPolicyUrl, vendorListUrl=$vendorListUrl, requestOptInConsents=$requestOptInConsents, requestOptOutConsents=$requestOptOutConsents, allowCancelConsentRequest=$allowCancelConsentRequest, forceOptinAllAndOptOutDialogInDebug=$forceOptinAllAndOptOutDialogInDebug)"
    }

    /**
     * Picks between the two endpoint modes; DEFAULT is also what the constructor uses when none is
     * given.
     */
    enum class EndPointMode {
        DEFAULT,
        RBP
    }

    companion object {
        private val DEFAULT_FLAVOR = WebServiceFlavor.PROD
    }
}
