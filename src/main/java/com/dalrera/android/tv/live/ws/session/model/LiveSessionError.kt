/*
 * Sealed set of session failures used as ErrorDescriptor values; each case builds a short error
 * string, and toString returns that same string, so logs show it.
 */
package com.dalrera.android.tv.live.ws.session.model

import errors.ErrorDescriptor

internal sealed class LiveSessionError : ErrorDescriptor {

    /**
     * Returns true for every case, since no subclass overrides it.
     */
    override fun includeHttpError(): Boolean = true

    abstract override fun toErrorValue(): String

    /**
     * Bad token parameter
     */
    object BadTokenParameterError : LiveSessionError() {
        override fun toErrorValue(): String = "bad_token"
        override fun toString(): String = toErrorValue()
    }

    /**
     * Bad asc id parameter
     */
    object BadAscIdParameterError : LiveSessionError() {
        override fun toErrorValue(): String = "bad_asc_id"
        override fun toString(): String = toErrorValue()
    }

    /**
     * Session error
     */
    data class SessionError(
        val returnCode: String?,
        val ttlChannelScds: Int?,
        val waitingDelayScds: Int?,
        val errorCode: String?,
        val errorMsg: String?,
        val devices: List<LiveSessionDeviceWsModel>
    ) : LiveSessionError() {
        /**
         * Null fields print as "null"; for example, returnCode "KO" with a null errorCode gives
         * "KO:null".
         */
        override fun toErrorValue(): String = "$returnCode:$errorCode"
        override fun toString(): String = toErrorValue()
        /**
         * Lists every field, because toString is replaced by the short value.
         */
        fun toStringFull() = "SessionError(returnCode=$returnCode, ttlChannelScds=$ttlChannelScds, " +
            "waitingDelayScds=$waitingDelayScds, errorCode=$errorCode, errorMsg=$errorMsg, devices=$devices)"
    }

    /**
     * Generic error
     */
    data class GenericError(val message: String? = null) : LiveSessionError() {
        /**
         * A null or empty message falls back to "GenericError".
         */
        override fun toErrorValue(): String = message?.takeIf { it.isNotEmpty() } ?: "GenericError"
        override fun toString(): String = toErrorValue()
    }
}
