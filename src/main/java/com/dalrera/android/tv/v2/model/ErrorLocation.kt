package com.dalrera.android.tv.v2.model

/** Where a player error came from: the media source (manifest, segments), the DRM licence, or not known. */
enum class ErrorLocation {
    UNKNOWN,
    SOURCE,
    DRM
}
