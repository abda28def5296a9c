/*
 * Holds an enabled flag and a count. DEFAULT is disabled with a count of zero.
 */
package app.model

class ErrorMessage(
    public val enabled: Boolean,
    public val count: Int,
) {
    companion object {
        /**
         * Exposes DEFAULT to Java as a plain static field.
         */
        @JvmField
        public val DEFAULT: ErrorMessage = ErrorMessage(false, 0)
    }

}
