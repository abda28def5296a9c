package app.abort

/**
 * Codes of [AbortReason.ReasonWithCode]: why a satisfaction survey proposal was not made.
 */
enum class ReasonCode {
    BAD_PERIOD,
    COUNT_PROTECTION,
    DISABLE,
    LOW_COUNT,
    NOT_REGISTERED,
    NPS_LEVEL,
    TIME_PROTECTION
}
