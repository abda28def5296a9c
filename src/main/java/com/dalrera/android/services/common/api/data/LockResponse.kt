package com.dalrera.android.services.common.api.data

/**
 * Representation of the lock api response.
 */
data class LockResponse(
        var success: Boolean,
        var errorCode: LockError? = null) {

    /**
     * All possible lock api response error codes.
     */
    enum class LockError {
        ALREADY_FREE,
        ALREADY_LOCKED,
        ALREADY_RESERVED,
        ALREADY_DONE,
        ALREADY_RESET,
        NOT_ALLOWED_FOR_THIS_USER_ID,
        NOT_ALLOWED_BY_OTHER_GROUP
    }

    /**
     * To string method that never outputs anything.
     */
    override fun toString(): String {
        return ""
    }
}
