package app.status

/**
 * Status of a subscriber line, as the account back end writes it (compared ignoring case).
 */
enum class LineStatus(val code: String) {
    ACTIVE("ACTIVE"),
    ACTIVATED("ACTIVATED"),
    PENDING("PENDING"),
    SUSPENDED("SUSPENDED"),
    PROSPECT("PROSPECT"),
    TERMINATED("TERMINATED"),
    UNKNOWN("UNKNOWN");

    override fun toString(): String = code
}
