/*
 * Models a phone line as one of four sealed variants, each carrying an operator name and a
 * lifecycle Status. Ott and Omt default their operator to their own type name when none is given.
 */
package telecom

sealed class PhoneLine(private val lineOperator: String, private val lineStatus: Status) {
    abstract val operator: String
    abstract val status: Status

    /**
     * Each constant's status string is identical to its name.
     */
    enum class Status(val status: String) {
        ACTIVE("ACTIVE"),
        ACTIVATED("ACTIVATED"),
        PENDING("PENDING"),
        SUSPENDED("SUSPENDED"),
        PROSPECT("PROSPECT"),
        TERMINATED("TERMINATED"),
        UNKNOWN("UNKNOWN")
    }

    data class Landline(override val operator: String, override val status: Status) : PhoneLine(operator, status)
    data class Mobile(override val operator: String, override val status: Status) : PhoneLine(operator, status)
    data class Ott(override val operator: String = "OTT", override val status: Status) : PhoneLine(operator, status)
    data class Omt(override val operator: String = "OMT", override val status: Status) : PhoneLine(operator, status)
}
