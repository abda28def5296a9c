/*
 * Names the web services whose results are stored, each with an integer code.
 */
package com.dalrera.android.services.core.internal.data

enum class WsResultId(private val value: Int) {
    INIT_APP(0),
    UPDATE_APP(1),
    GET_APP(3),
    REALTIME_REPORT_USAGE(4);

    fun getValue() = value
}
