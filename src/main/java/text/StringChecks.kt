package text

/** Plain string checks. */
object StringChecks {

    /** Null, empty or only whitespace. */
    fun isBlank(value: String?): Boolean = value.isNullOrBlank()
}
