/*
 * Holds one ad break, made of its raw VAST time offset and its ads, and turns that offset into
 * seconds.
 */
package com.welvelia.android.exoplayer.v2.vast

data class AdBreaker(val timeOffset: String, val ads: List<Ad>) {

    fun getOffsetSeconds(): Int {
        return if (timeOffset.lowercase() == "start") {
            0
        } else {
            // A "start" offset in any letter case gives 0, and any offset that parseDuration
            // returns null for gives -1.
            VastParser.run { timeOffset.parseDuration() } ?: -1
        }
    }

    val isStart: Boolean get() {
        return timeOffset.lowercase() == "start"
    }
}
