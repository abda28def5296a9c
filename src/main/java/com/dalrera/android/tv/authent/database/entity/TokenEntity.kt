package com.dalrera.android.tv.authent.database.entity

/**
 * The last token obtained for a login and when it was obtained (token table).
 */
data class TokenEntity(
    val login: String,
    val token: String,
    val lastUpdate: Long
)
