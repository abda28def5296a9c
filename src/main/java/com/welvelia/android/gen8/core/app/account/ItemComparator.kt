/*
 * Orders login account states by their login values.
 */
package com.welvelia.android.gen8.core.app.account

class ItemComparator : Comparator<LoginFragment.LoginAccountState?> {
    override fun compare(
        first: LoginFragment.LoginAccountState?,
        second: LoginFragment.LoginAccountState?
    ): Int {
        // Both items must be non-null, or the !! throws NullPointerException; equal logins compare
        // as zero.
        return compareValues(first!!.login, second!!.login)
    }
}
