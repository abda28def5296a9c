/*
 * Supplies the account authenticator for this service and points it at AuthenticatorActivityRed,
 * so this service's login flow opens that activity.
 */
package com.welvelia.android.gen8.core.app.account

import app.account2.ActivityAccountAuthenticator
import auth.service.AuthenticatorService

class AuthenticationServiceRed : AuthenticatorService() {
    override fun createAuthenticator(): ActivityAccountAuthenticator {
        return ActivityAccountAuthenticator(
            context = applicationContext,
            activityClass = AuthenticatorActivityRed::class.java
        )
    }
}
