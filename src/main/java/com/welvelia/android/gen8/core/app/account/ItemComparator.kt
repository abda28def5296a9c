package com.welvelia.android.gen8.core.app.account

class ItemComparator : Comparator<LoginFragment.LoginAccountState?> {
    override fun compare(
        p0: LoginFragment.LoginAccountState?,
        p1: LoginFragment.LoginAccountState?
    ): Int {
        // Orders by name, with null names first. A null element throws from the !! operator.
        return compareValues(p0!!.login, p1!!.login)
    }
}
