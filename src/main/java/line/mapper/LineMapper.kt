package line.mapper

import com.dalrera.android.tv.authent.model.VinciLine
import telecom.PhoneLine

fun VinciLine.toLine(): PhoneLine? {
    // Any status string matching none of the listed values maps to UNKNOWN.
    val status : PhoneLine.Status2 = when(this.status){
        PhoneLine.Status2.ACTIVE.status -> PhoneLine.Status2.ACTIVE
        PhoneLine.Status2.ACTIVATED.status -> PhoneLine.Status2.ACTIVATED
        PhoneLine.Status2.PENDING.status -> PhoneLine.Status2.PENDING
        PhoneLine.Status2.SUSPENDED.status -> PhoneLine.Status2.SUSPENDED
        PhoneLine.Status2.PROSPECT.status -> PhoneLine.Status2.PROSPECT
        PhoneLine.Status2.TERMINATED.status -> PhoneLine.Status2.TERMINATED
        PhoneLine.Status2.UNKNOWN.status -> PhoneLine.Status2.UNKNOWN
        else -> PhoneLine.Status2.UNKNOWN
    }
    // Ott and Omt lines carry no operator; any other VinciLine subtype yields null.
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
