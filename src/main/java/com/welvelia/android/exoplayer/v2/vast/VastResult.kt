package com.welvelia.android.exoplayer.v2.vast

/**
 * The ad breaks of a response, in offset order, and the VAST errors it names.
 */
data class VastResult(
        val responseString: String,
        val adBreaks: List<AdBreaker>,
        val errors: List<VastError>)
