/*
 * Account listener whose account-added and account-removed callbacks do nothing; Gen8Application
 * uses it as its listener.
 */
package com.welvelia.android.gen8.core

import account.AccountManager2

internal class NoOpAccountListener: AccountManager2.AccountListener {
    override fun onAccountAdded(accountType: String, login: String) {
        // Do nothing
    }

    override fun onAccountRemoved(accountType: String, login: String) {
        // Do nothing
    }
}
