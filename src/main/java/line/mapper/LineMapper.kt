/*
 * Converts a VinciLine into the matching PhoneLine variant, and LineMapper exposes the same
 * conversion to its callers.
 */
package line.mapper

import com.dalrera.android.tv.authent.model.VinciLine
import telecom.PhoneLine

fun VinciLine.toLine(): PhoneLine? {
    // The raw status is compared with each enum entry's status value in turn. Any value that
    // matches none of them becomes UNKNOWN, so this step never fails.
    val status : PhoneLine.Status = when(this.status){
        PhoneLine.Status.ACTIVE.status -> PhoneLine.Status.ACTIVE
        PhoneLine.Status.ACTIVATED.status -> PhoneLine.Status.ACTIVATED
        PhoneLine.Status.PENDING.status -> PhoneLine.Status.PENDING
        PhoneLine.Status.SUSPENDED.status -> PhoneLine.Status.SUSPENDED
        PhoneLine.Status.PROSPECT.status -> PhoneLine.Status.PROSPECT
        PhoneLine.Status.TERMINATED.status -> PhoneLine.Status.TERMINATED
        PhoneLine.Status.UNKNOWN.status -> PhoneLine.Status.UNKNOWN
        else -> PhoneLine.Status.UNKNOWN
    }
    // The runtime subtype picks the variant. Ott and Omt carry only the status, with no operator.
    // Any other subtype yields null.
    return when(this){
        is VinciLine.VinciMobileLine -> PhoneLine.Mobile(operator, status)
        is VinciLine.VinciLandLine -> PhoneLine.Landline(operator, status)
        is VinciLine.VinciOttLine -> PhoneLine.Ott(status = status)
        is VinciLine.VinciOmtLine -> PhoneLine.Omt(status = status)
        else -> {
            null
        }
    }
}

/**
 * The mapping above as its callers name it.
 */
object LineMapper {
    /**
     * Lets Java code call LineMapper.toLine(line) as a static method, without going through
     * INSTANCE.
     */
    @JvmStatic
    fun toLine(line: VinciLine): PhoneLine? = line.toLine()
}
