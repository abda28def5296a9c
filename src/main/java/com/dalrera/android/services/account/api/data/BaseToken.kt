package com.dalrera.android.services.account.api.data

/**
 * A token obtained for an account, with the key naming the provider that issued it.
 */
data class BaseToken(val token: String, val tokenKey: String?)
