package app.core

/**
 * Helper to format a raw phone number with non-breaking spaces for display.
 * Accepts strings starting with '0' and containing either 10 or 14 digits.
 * Otherwise returns input.
 */
object PhoneNumberFormatter {
    // '0' followed by 9 or 13 digits
    private val PHONE_PATTERN = Regex("^0(\\d{9}|\\d{13})$")

    private fun spaceDigits(digits: String): String {
        if (digits.startsWith("0") && digits.length == 10) {
            val sb = StringBuilder(14)
            // A non-breaking space goes before each even index, giving pairs: "0612345678" becomes
            // "06 12 34 56 78". The capacity of 14 is 10 digits plus 4 spaces; 20 is 14 digits
            // plus 6 spaces.
            digits.forEachIndexed { i, c ->
                if (i != 0 && i % 2 == 0) sb.append('\u00A0')
                sb.append(c)
            }
            return sb.toString()
        }
        if (digits.startsWith("0") && digits.length == 14) {
            val sb = StringBuilder(20)
            digits.forEachIndexed { i, c ->
                if (i != 0 && i % 2 == 0) sb.append('\u00A0')
                sb.append(c)
            }
            return sb.toString()
        }
        return digits
    }

    fun formatPhoneNumber(number: String): String {
        // Non-matching input comes back unchanged, including numbers containing spaces or a
        // leading "+".
        return if (PHONE_PATTERN.matches(number)) spaceDigits(number) else number
    }
}
