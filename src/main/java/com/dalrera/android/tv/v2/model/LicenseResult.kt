package com.dalrera.android.tv.v2.model

import app.exception.LicenseTimes

/**
 * The outcome of a licence request: the times of the licence granted (and kept for offline
 * playback), or the error that prevented it.
 */
class LicenseResult private constructor(val licenseTimes: LicenseTimes?, val error: Exception?) {

    constructor(licenseTimes: LicenseTimes) : this(licenseTimes, null)

    constructor(error: Exception) : this(null, error)

    val isSuccess: Boolean get() = error == null
}
