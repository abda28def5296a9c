/*
 * Supplies the primary login provider to the shared authenticator activity and ignores the account
 * type passed in.
 */
package com.welvelia.android.gen8.core.app.account

import authenticator.AuthenticatorActivity
import login.model.LoginAccountProvider
import loginproviders.LoginProviders

class AuthenticatorActivityRed : AuthenticatorActivity() {

    override fun createState(accountType: String?): LoginAccountProvider {
        return LoginProviders.primary()
    }
}
