package com.dalrera.android.services.common.api.data

/**
 * The different possible statuses for a lock
 */
enum class LockStatus {
    /**
     * FREE is the status a new MasterLockStatus starts in.
     */
    FREE,
    RESERVED,
    LOCKED,
    DONE,
    RESET
}
