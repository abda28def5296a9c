/*
 * Tracks one lock's status and the group id holding it as a small state machine. Each transition
 * method takes a group id and checks whether the current status and holder allow the move. If they
 * do, it updates both fields and returns true; otherwise it leaves them unchanged and returns
 * false. The state starts FREE with no holder, and groupId changes only through these methods.
 */
package com.dalrera.android.services.common.api.data

import androidx.annotation.RestrictTo

/**
 * Small class to hold the lock status of the master.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class MasterLockStatus {
    /**
     * Null until the first successful transition, and every holder check requires it to be
     * non-null, so a null holder never matches.
     */
    var groupId: Int? = null
        private set
    var status = LockStatus.FREE
    fun done(groupId: Int): Boolean {
        val currentId = this.groupId
        var success = false
        // Succeeds only when the caller's group holds the lock in LOCKED or DONE; for example,
        // with holder 5 locked, done(5) returns true and done(6) returns false.
        if (status === LockStatus.LOCKED && currentId != null && currentId == groupId
                || status === LockStatus.DONE && currentId != null && currentId == groupId) {
            status = LockStatus.DONE
            this.groupId = groupId
            success = true
        }
        return success
    }

    fun forceLock(groupId: Int): Boolean {
        val status = status
        val currentId = this.groupId
        var success = false
        // Unlike lock, this also takes over DONE held by any group. RESERVED or LOCKED can only be
        // taken by the same holder.
        if (status === LockStatus.FREE
                || status === LockStatus.RESERVED && currentId != null && currentId == groupId
                || status === LockStatus.LOCKED && currentId != null && currentId == groupId
                || this.status === LockStatus.DONE) {
            this.status = LockStatus.LOCKED
            this.groupId = groupId
            success = true
        }
        return success
    }

    fun forceReserve(groupId: Int): Boolean {
        val status = status
        val currentId = this.groupId
        var success = false
        // Same as forceLock except that LOCKED is never taken over.
        if (status === LockStatus.FREE || status === LockStatus.RESERVED && currentId != null && currentId == groupId || this.status === LockStatus.DONE) {
            this.status = LockStatus.RESERVED
            this.groupId = groupId
            success = true
        }
        return success
    }

    fun free(groupId: Int): Boolean {
        val status = status
        var success = false
        // Freeing an already FREE lock succeeds and records the caller as groupId.
        if (status === LockStatus.FREE) {
            this.status = LockStatus.FREE
            this.groupId = groupId
            success = true
        } else if (status === LockStatus.RESERVED) {
            val reservedId = this.groupId
            if (reservedId != null && reservedId == groupId) {
                this.status = LockStatus.FREE
                this.groupId = groupId
                success = true
            }
        }
        return success
    }

    fun lock(groupId: Int): Boolean {
        val status = status
        val currentId = this.groupId
        var success = false
        // Re-locking by the same holder succeeds; DONE and RESET always fail here.
        if (status === LockStatus.FREE || status === LockStatus.RESERVED && currentId != null && currentId == groupId || status === LockStatus.LOCKED && currentId != null && currentId == groupId) {
            this.status = LockStatus.LOCKED
            this.groupId = groupId
            success = true
        }
        return success
    }

    fun reserve(groupId: Int): Boolean {
        val status = status
        var success = false
        // With holder 3 reserved, reserve(3) returns true and reserve(4) returns false.
        if (status === LockStatus.FREE) {
            this.status = LockStatus.RESERVED
            this.groupId = groupId
            success = true
        } else if (status === LockStatus.RESERVED) {
            val currentId = this.groupId
            if (currentId != null && currentId == groupId) {
                this.status = LockStatus.RESERVED
                this.groupId = groupId
                success = true
            }
        }
        return success
    }

    /**
     * To string method that never outputs anything.
     */
    override fun toString(): String {
        return ""
    }

}
