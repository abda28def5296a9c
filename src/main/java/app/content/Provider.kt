/*
 * Maps provider strings to enum constants.
 */
package app.content

enum class Provider(val value: String) {
    ALLOCINE("ALLOCINE"),
    PLM("PLM"),
    TELECABLE("TELECABLE"),
    OTHER("OTHER");

    companion object {
        /**
         * Matches ignoring case, so "plm" gives PLM; an unmatched string returns OTHER instead of
         * throwing.
         */
        fun fromValue(s: String): Provider {
            return values().firstOrNull {
                it.value.equals(s, ignoreCase = true)
            } ?: OTHER
        }
    }
}
