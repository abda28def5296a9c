package com.dalrera.android.tv.authent.ws.model

/**
 * A web service answer that can tell whether it holds what the app needs.
 */
interface WsModel {
    val isValid: Boolean
}
