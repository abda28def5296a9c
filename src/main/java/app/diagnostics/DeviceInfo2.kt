/*
 * Produces device-naming strings from Android settings and build fields. getBluetoothName reads
 * the secure "bluetooth_name" setting, falls back to getManufacturerAndModel when it is null or
 * empty, and passes either value through normalizeAscii then removeNewlines. Exceptions are
 * swallowed, leaving "undef". getDeviceId delegates to app.crypto2.DeviceInfo2 and substitutes a
 * fixed string on null.
 */
package app.diagnostics

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.text.Normalizer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object DeviceInfo2 {
    private val LOG: Logger = LoggerFactory.getLogger(DeviceInfo2::class.java)
    private fun normalizeAscii(value: String): String {
        val temp = value.replace('-', ' ')
        // NFD splits an accented letter into a base letter plus a combining mark, which the ASCII
        // filter then drops, so "Café-Tab" becomes "Cafe Tab".
        val normalized = Normalizer.normalize(temp, Normalizer.Form.NFD)
        return Regex("[^\\p{ASCII}]").replace(normalized, "")
    }

    private fun removeNewlines(value: String): String {
        return value.replace("\n", "")
    }

    fun getBluetoothName(context: Context): String {
        var result = "undef"
        var value: String? = ""
        try {
            try {
                value = Settings.Secure.getString(
                    context.contentResolver,
                    "bluetooth_name"
                )
            } catch (_: Exception) {
            }

            result = if (value != null && value.isNotEmpty())
                removeNewlines(normalizeAscii(value))
            else
                getManufacturerAndModel()
        } catch (_: Exception) {
        }
        return result
    }

    fun getDeviceId(context: Context): String {
        val id = app.crypto2.DeviceInfo2.getDeviceId(context)
        return id ?: "12345678"
    }

    fun getManufacturerAndModel(): String {
        var deviceName = "undef"
        try {
            deviceName = removeNewlines(normalizeAscii(Build.MANUFACTURER + " " + Build.MODEL))
        } catch (_: Exception) {
        }

        return deviceName
    }
}
