package com.dalrera.android.tv.radio.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A Stream of a channel
 *
 * @param format the stream format
 * @param drm the DRM used to stream
 * @param url the stream URL
 *
 */
@Parcelize
data class RadioStream (
    val drm: String,
    val format: String,
    val url: String
): Parcelable
