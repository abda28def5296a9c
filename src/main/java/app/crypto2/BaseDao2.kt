package app.crypto2

import android.content.Context
import java.util.UUID

/**
 * The device id of last resort (see [DeviceInfo2]): made up on this install when the device gives
 * neither a serial nor an Android id. DeviceInfo2 stores the id it settles on.
 */
object BaseDao2 {

    fun generateId(context: Context): String? = UUID.randomUUID().toString()
}
