package com.dalrera.android.tv.v2.model

/** How bad a player error is: FATAL ends playback, NON_FATAL is recovered from, STAT is only counted. */
enum class Criticality {
    FATAL,
    NON_FATAL,
    STAT
}
