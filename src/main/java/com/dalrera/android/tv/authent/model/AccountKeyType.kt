package com.dalrera.android.tv.authent.model

/**
 * Key of a value kept in [AccountData] for an account.
 */
enum class AccountKeyType
