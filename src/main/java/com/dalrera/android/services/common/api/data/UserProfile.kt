package com.dalrera.android.services.common.api.data

/**
 * Profile of a user attached to an identity. timestamp is in epoch milliseconds.
 */
class UserProfile(
    @JvmField val timestamp: Long,
    @JvmField val idAsc: String?,
    @JvmField val logins: List<String>?,
    @JvmField val title: String?,
    @JvmField val firstName: String?,
    @JvmField val lastName: String?
) {
    override fun toString(): String {
        return ""
    }
}
