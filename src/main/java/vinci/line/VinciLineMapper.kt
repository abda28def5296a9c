/*
 * Maps a VinciLine to a PhoneNumber: a land line becomes Landline, a mobile line becomes Mobile,
 * and any other subtype gives null.
 */
package vinci.line

import app.phone.PhoneNumber
import com.dalrera.android.tv.authent.model.VinciLine

abstract class VinciLineMapper {

    companion object {
        @JvmStatic
        fun VinciLine.toLineModel(): PhoneNumber? {
            // A missing loginRadius becomes an empty string, while siebelId, msisdn and operator
            // are copied unchanged.
            return when (val line = this) {
                is VinciLine.VinciLandLine -> PhoneNumber.Landline(
                    loginRadius = line.loginRadius
                        ?: "",
                    siebelId = line.siebelId,
                    operator = line.operator
                )
                is VinciLine.VinciMobileLine -> PhoneNumber.Mobile(
                    msisdn = line.msisdn,
                    operator = line.operator
                )
                else -> null
            }
        }
    }
}
