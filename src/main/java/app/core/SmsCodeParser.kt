package app.core

import android.text.TextUtils

/**
 * Utility object for parsing codes from SMS messages.
 */
object SmsCodeParser {
    /**
     * LOG is never read in this object.
     */
    private val LOG = org.slf4j.LoggerFactory.getLogger(SmsCodeParser::class.java)

    /**
     * Extracts a code from an SMS message based on start and end markers.
     *
     * @param sms The SMS message to parse
     * @param startIndex The starting marker to look for before the code
     * @param endIndex The ending marker to look for after the code
     * @return The extracted code if found and valid (6+ digits), null otherwise
     */
    fun extractCode(sms: String, startIndex: String, endIndex: String): String? {
        // Any exception during parsing yields null.
        return try {
            val startPosition = sms.indexOf(startIndex, 0)
            // The end marker is searched from the start marker's position, so an end marker
            // earlier in the text is ignored.
            val endPosition = sms.indexOf(endIndex, startPosition)

            if (startPosition != -1) {
                // If the end marker is absent, endPosition is -1 and substring throws, which the
                // catch turns into null.
                val resultValue = sms.substring(startPosition + startIndex.length, endPosition)

                // There is a minimum of six characters and no maximum. Surrounding spaces make the
                // digit check fail.
                if (resultValue.length >= 6 && TextUtils.isDigitsOnly(resultValue)) {
                    resultValue
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
}
