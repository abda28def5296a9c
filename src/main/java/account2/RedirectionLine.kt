/*
 * Models a line returned with a redirection. A sealed base holds group, code, description, message
 * and regex, and two subclasses pass their mainCode to the base as its description.
 * ExtendedRedirectionLine exposes mainCode and altCode publicly and keeps further private fields.
 * SimpleRedirectionLine keeps both codes private. Both subclasses render as an empty string.
 */
package account2

/**
 * Redirection line.
 */
sealed class RedirectionLine(
    private val group: String?,
    private val code: String?,
    private val description: String?,
    private val message: String?,
    private val regex: String?
) {
    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(RedirectionLine::class.java)
        /**
         * Identifiers for internet lines and mobile lines, three of each.
         */
        private val internetRedLines: Array<String> = arrayOf("INTERNET_ADSL_RED", "INTERNET_THD_RED", "INTERNET_RESILIE_RED")
        private val mobileRedLines: Array<String> = arrayOf("MOBILE_ABONNE_RED", "MOBILE_FORFAIT_BLOQUE_RED", "MOBILE_RESILIE_RED")
    }

    /**
     * Redirection line exposing its [mainCode] and [altCode].
     */
    class ExtendedRedirectionLine(
        group: String?,
        code: String?,
        val mainCode: String?,
        message: String?,
        val altCode: String?,
        private val label: String?,
        private val extra: String?,
        private val flag: Boolean,
        private val tail: String?,
        regex: String?
    ) : RedirectionLine(group, code, mainCode, message, regex) {
        /**
         * Returns an empty string, so logging this line prints none of its fields.
         */
        override fun toString(): String {
            return ""
        }
    }

    class SimpleRedirectionLine(
        group: String?,
        code: String?,
        private val mainCode: String?,
        message: String?,
        private val altCode: String?,
        regex: String?
    ) : RedirectionLine(group, code, mainCode, message, regex) {
        override fun toString(): String {
            return ""
        }
    }
}
