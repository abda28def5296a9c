/*
 * Carries the identifiers used for integrity attestation, with value equality over all three
 * fields.
 */
package app.integrity2

class AttestServiceConfig (
    private val appId: String,
    private val osName: String,
    private val cloudProjectNumber: Long?,
) {

    /**
     * A null project number makes IntegrityTokenService skip fetching a token provider. appId and
     * osName have no getters and are read only by equals, hashCode and toString.
     */
    fun getCloudProjectNumber() = cloudProjectNumber

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttestServiceConfig) return false

        if (appId != other.appId) return false
        if (osName != other.osName) return false
        if (cloudProjectNumber != other.cloudProjectNumber) return false

        return true
    }

    override fun hashCode(): Int {
        var result = appId.hashCode()
        result = 31 * result + osName.hashCode()
        result = 31 * result + (cloudProjectNumber?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SFRAttestDataServiceConfig(appId=$appId, osName=$osName, cloudProjectNumber=$cloudProjectNumber)"
    }

}
