package com.welvelia.android.exoplayer.v2.vast

/**
 * adBreakers and errors hold untyped entries; callers must cast them.
 */
data class VastResult(
        val responseString: String,
        val adBreakers: List<Any>,
        val errors: List<Any>)
