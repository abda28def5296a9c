package com.dalrera.android.services.common.api.data

/**
 * Clock check: the allowed range in seconds (-1 disables the check) and the offset of the device
 * clock from the server's, device minus server, in milliseconds.
 */
data class CheckTimeData(val checkTimeRangeSeconds: Long?, val deltaTimeMs: Long)
