package com.dalrera.android.services.common.api.data

/**
 * Poll settings and counters used to decide whether to propose the NPS vote or the store vote.
 * Launch counts are -1 and timestamps -1 when the matching proposal was never made.
 */
data class Poll(
    val nps: Int,
    val redirectToStore: Int,
    var activityCount: Int,
    var npsVote: Int,
    val enableVoteNps: Boolean,
    val enableVoteStore: Boolean,
    var activityCountWhenVoteNpsProposed: Int,
    var timestampWhenVoteNpsProposed: Long,
    var activityCountWhenVoteStoreProposed: Int,
    var timestampWhenVoteStoreProposed: Long,
    val npsProposalPeriodInDays: Int,
    val npsWindowInDays: Int,
    val npsDefaultId: Int,
    val protectingDelayBeforeNewProposalInDays: Int,
    val voteStoreDate: Long,
    val voteProposalPeriodInDays: Int,
    val voteStoreScenario: Int,
    val useLegacyProposal: Boolean
) {

    constructor(poll: Poll) : this(
        poll.nps, poll.redirectToStore, poll.activityCount, poll.npsVote, poll.enableVoteNps,
        poll.enableVoteStore, poll.activityCountWhenVoteNpsProposed, poll.timestampWhenVoteNpsProposed,
        poll.activityCountWhenVoteStoreProposed, poll.timestampWhenVoteStoreProposed,
        poll.npsProposalPeriodInDays, poll.npsWindowInDays, poll.npsDefaultId,
        poll.protectingDelayBeforeNewProposalInDays, poll.voteStoreDate, poll.voteProposalPeriodInDays,
        poll.voteStoreScenario, poll.useLegacyProposal
    )

    /**
     * A proposal time later than now means the clock was set back since it was recorded; no new
     * proposal is made until the clock passes it again.
     */
    fun areTimestampCompatibleWithProposal(): Boolean {
        val now = System.currentTimeMillis()
        return timestampWhenVoteNpsProposed <= now && timestampWhenVoteStoreProposed <= now
    }

    override fun toString(): String {
        return ""
    }

    companion object {
        /**
         * Poll used before the server sent any poll settings: both votes are disabled.
         */
        @JvmStatic
        fun newInstance(activityCount: Int): Poll = Poll(
            0, 0, activityCount, -1, false, false, -1, -1L, -1, -1L, 0, 0, 0, -1, -1L, 0, -1, true
        )
    }
}
