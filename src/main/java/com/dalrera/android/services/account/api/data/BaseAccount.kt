package com.dalrera.android.services.account.api.data

/**
 * An account of the system account store: its login and the account type it is stored under.
 */
data class BaseAccount(val login: String, val accountType: String)
