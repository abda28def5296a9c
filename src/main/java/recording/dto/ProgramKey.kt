/*
 * Identifies a program by an optional id, a channel EPG id and start and end timestamps, and turns
 * it into and back from one string with the parts joined by asterisks. Equality and hashing use
 * all four fields, so two keys with the same values match as map keys.
 */
package recording.dto

class ProgramKey(val programId: String?,
                 val channelEpgId: String,
                 val startTs: Long,
                 val endTs: Long) {

    companion object KeyParser {
        fun fromKey(key: String): ProgramKey {
            // Fewer than four parts throws an index error and a non-numeric timestamp throws
            // NumberFormatException; an asterisk inside a field shifts the parts. An empty first
            // part stays "", so "*ch1*100*200" gives programId "" and channel "ch1".
            val list = key.split("*")
            return ProgramKey(list[0], list[1], list[2].toLong(), list[3].toLong())
        }
    }

    private fun orEmptyProgramId(): String {
        return programId ?: ""
    }

    fun toKey(): String {
        // A null programId is written as "", so fromKey(toKey()) gives "" rather than null and is
        // not equal to the original.
        return "${orEmptyProgramId()}*$channelEpgId*$startTs*$endTs"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProgramKey) return false

        if (programId != other.programId) return false
        if (channelEpgId != other.channelEpgId) return false
        if (startTs != other.startTs) return false
        if (endTs != other.endTs) return false

        return true
    }

    override fun hashCode(): Int {
        var result = programId?.hashCode() ?: 0
        result = 31 * result + channelEpgId.hashCode()
        result = 31 * result + startTs.hashCode()
        result = 31 * result + endTs.hashCode()
        return result
    }

    override fun toString(): String {
        return ""
    }
}
