package com.dalrera.android.tv.radio.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A radio channel
 *
 * @param id the radio ID
 * @param name the radio name
 * @param logoUrl the radio logo url
 * @param stream the stream of the radio that should be played
 * @param position the position of the radio in a list
 * @param lastListenTimestamp the last time the radio has been listened
 *
 */
@Parcelize
data class Radio (
    val id: String,
    val name: String,
    val logoUrl: String,
    val stream: RadioStream,
    val position: Int,
    val lastListenTimestamp: Long
): Parcelable
