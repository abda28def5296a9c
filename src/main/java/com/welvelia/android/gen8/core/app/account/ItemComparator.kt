package com.welvelia.android.gen8.core.app.account

class ItemComparator : Comparator<LoginUiState.LoginAccountState?> {
    override fun compare(
        p0: LoginUiState.LoginAccountState?,
        p1: LoginUiState.LoginAccountState?
    ): Int {
        // Orders by name, with null names first. A null element throws from the !! operator.
        return compareValues(p0!!.name, p1!!.name)
    }
}
