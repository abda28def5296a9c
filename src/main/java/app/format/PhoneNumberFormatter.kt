package app.format

/**
 * Phone number formatter
 *
 * Format phone number for display
 */
object PhoneNumberFormatter {

    // Number starting with 0 followed by 9 or 13 digits
    private val numberPattern = Regex("^0(\\d{9}|\\d{13})\$")

    /**
     * Insert no breaking spaces in String passed in parameter
     *
     * @param s : String to insert no breaking spaces
     * @return String with no breaking spaces
     */
    private fun groupDigits(s: String): String {
        // Insert no breaking spaces (every two digit)
        if (s.startsWith("0") && s.length == 10) {
            //spaces display
            val groups = StringBuilder(14) // 10 digits + 4 spaces
            for (i in s.indices) {
                // A space goes before every even index except 0, giving pairs: "0123456789"
                // becomes "01 23 45 67 89" with no-breaking spaces.
                if (i != 0 && i % 2 == 0) {
                    groups.append('\u00A0') // add no breaking space
                }
                groups.append(s[i])
            }
            return groups.toString()
        } else if (s.startsWith("0") && s.length == 14) {
            //spaces display
            val groups = StringBuilder(20) // 14 digits + 6 spaces
            // Same pairing for 14 digits: 7 pairs and 6 spaces.
            for (i in s.indices) {
                if (i != 0 && i % 2 == 0) {
                    groups.append('\u00A0') // add no breaking space
                }
                groups.append(s[i])
            }
            return groups.toString()
        } else {
            // This is not the format of phone number that we expect
            return s
        }
    }

    /**
     * Return phone number well formatted if possible
     *
     * @param number: phone number
     * @return formatted phone number (or unchanged number if we don't know the formatting)
     */
    fun formatNumber(number: String): String {
        // The pattern is anchored at both ends, so containsMatchIn only accepts a whole string of
        // 0 plus 9 or 13 digits, meaning 10 or 14 characters.
        return if (numberPattern.containsMatchIn(number)) {
            groupDigits(number)
        } else {
            number
        }
    }
}
