/*
 * Immutable lock state of a group, made through Builder; each Builder call sets status and user
 * together, so the last call wins and free or reset also clear any earlier user.
 */
package com.dalrera.android.services.common.api.data

/**
 * Lock state of one group and the user holding it. FREE and RESET have no user.
 */
class GroupLockStatus private constructor(val status: LockStatus, val userId: Int?) {

    class Builder {
        /**
         * With no call, build gives FREE with no user.
         */
        private var status: LockStatus = LockStatus.FREE
        private var userId: Int? = null

        fun free(): Builder = set(LockStatus.FREE, null)

        fun reserve(userId: Int): Builder = set(LockStatus.RESERVED, userId)

        fun lock(userId: Int): Builder = set(LockStatus.LOCKED, userId)

        fun done(userId: Int): Builder = set(LockStatus.DONE, userId)

        fun reset(): Builder = set(LockStatus.RESET, null)

        private fun set(status: LockStatus, userId: Int?): Builder {
            this.status = status
            this.userId = userId
            return this
        }

        fun build(): GroupLockStatus = GroupLockStatus(status, userId)
    }

    override fun equals(other: Any?): Boolean {
        return other is GroupLockStatus && other.status == status && other.userId == userId
    }

    /**
     * A null user hashes like user 0; equals still tells the two apart.
     */
    override fun hashCode(): Int = 31 * status.hashCode() + (userId ?: 0)

    override fun toString(): String {
        return ""
    }
}
