package com.dalrera.android.services.common.api.data

/**
 * Identity of the user of the app. category 1 holds the application identities; type is one of
 * the codes that WsIdentity maps to its wire names.
 */
open class Identity(
    @JvmField val category: Int,
    @JvmField val type: Int,
    userId: String?,
    @JvmField val isNetworkAuthenticated: Boolean,
    @JvmField val userProfile: UserProfile? = null
) {
    /**
     * A null user id is kept as an empty string.
     */
    @JvmField
    val userId: String = userId ?: ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Identity) return false
        return category == other.category && type == other.type && userId == other.userId &&
            isNetworkAuthenticated == other.isNetworkAuthenticated
    }

    override fun hashCode(): Int {
        var result = category
        result = 31 * result + type
        result = 31 * result + userId.hashCode()
        result = 31 * result + isNetworkAuthenticated.hashCode()
        return result
    }

    override fun toString(): String {
        return ""
    }
}
