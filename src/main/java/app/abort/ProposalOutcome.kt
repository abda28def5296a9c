package app.abort

/**
 * What a satisfaction survey check decided to show: the survey vote, the store rating vote, or
 * nothing.
 */
enum class ProposalOutcome {
    NO_ACTION,
    SHOW_VOTE_NPS,
    SHOW_VOTE_STORE
}
