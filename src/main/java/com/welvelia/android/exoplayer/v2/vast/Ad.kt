/*
 * Holds one ad's id, its sequence as text and an optional duration in seconds.
 */
package com.welvelia.android.exoplayer.v2.vast

data class Ad(
    val id: String,
    val sequence: String,
    val durationSec: Int?
)
