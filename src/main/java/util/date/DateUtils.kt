/*
 * Converts epoch milliseconds to and from two UTC text forms: a compact yyyyMMddHHmmss form ending
 * in Z, and an ISO form with milliseconds. Each call builds its own UTC formatter. Zero means no
 * time: it formats to an empty string, and null or unparseable input parses to 0.
 */
package util.date

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    private val LOG: Logger = LoggerFactory.getLogger(DateUtils::class.java)


    @JvmStatic
    fun formatCompactUtc(timeInMillis: Long): String {
        // For example, 86_400_000 gives 19700102000000Z, where the Z is appended after formatting.
        return if (timeInMillis != 0L) {
            val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            sdf.format(Date(timeInMillis)) + "Z"
        } else {
            ""
        }
    }

    @JvmStatic
    fun parseCompactUtc(dateToConvert: String?): Long {
        var timeInMillis = 0L
        if (dateToConvert != null) {
            try {
                val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                // The pattern has no Z, but parse(String) ignores trailing text, so
                // 19700102000000Z yields 86_400_000.
                timeInMillis = sdf.parse(dateToConvert)?.time ?: 0L
            } catch (e: ParseException) {
            }
        }

        return timeInMillis
    }


    fun formatIsoUtc(timeInMillis: Long): String {
        // For example, 86_400_000 gives 1970-01-02T00:00:00.000Z.
        return if (timeInMillis != 0L) {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            sdf.format(Date(timeInMillis))
        } else {
            ""
        }
    }

    fun parseIsoUtc(dateToConvert: String?): Long {
        var timeInMillis = 0L
        if (dateToConvert != null) {
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                // Z is a literal in this pattern, so input without it fails to parse and the
                // method returns 0.
                timeInMillis = sdf.parse(dateToConvert)?.time ?: 0L
            } catch (e: ParseException) {
            }
        }

        return timeInMillis
    }
}
