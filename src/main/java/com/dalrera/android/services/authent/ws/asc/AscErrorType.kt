/*
 * Enum with two constants, BAD_LOGIN and a catch-all OTHER.
 */
package com.dalrera.android.services.authent.ws.asc

enum class AscErrorType {
    BAD_LOGIN,
    OTHER
}
