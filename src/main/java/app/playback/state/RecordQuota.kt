package app.playback.state

/**
 * `RecordQuota` represents a recording quota.
 *
 * @param [quotaType] The type of quota.
 * @param [fullCapacity] The full allocated capacity.
 * @param [availableCapacity] The remaining available capacity.
 */
class RecordQuota(
    val quotaType: QuotaType,
    val fullCapacity: Long,
    val availableCapacity: Long,
) {
    /**
     * Two quotas are equal only when type, full capacity and available capacity all match. Any new
     * field must go into both equals and hashCode, or equal quotas could hash differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecordQuota) return false

        if (quotaType != other.quotaType) return false
        if (fullCapacity != other.fullCapacity) return false
        if (availableCapacity != other.availableCapacity) return false

        return true
    }

    override fun hashCode(): Int {
        var result = quotaType.hashCode()
        result = 31 * result + fullCapacity.hashCode()
        result = 31 * result + availableCapacity.hashCode()
        return result
    }

    override fun toString(): String {
        return "RecordQuota(quotaType=$quotaType, fullCapacity=$fullCapacity, availableCapacity=$availableCapacity)"
    }


    enum class QuotaType {
        MINUTES, BYTE_SPACE, RATIO
    }
}
