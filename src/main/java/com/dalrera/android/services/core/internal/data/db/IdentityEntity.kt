/*
 * Stores one identity row per category, type and user id, along with a network-authentication flag
 * and an optional profile. Equality and hashing use only the four scalar fields and leave the
 * profile out, so two rows that differ only in profile compare equal. areListEquals builds on that
 * equality to compare whole lists.
 */
package com.dalrera.android.services.core.internal.data.db

import androidx.annotation.RestrictTo
import androidx.room.ColumnInfo
import androidx.room.Entity
import com.dalrera.android.services.common.api.data.UserProfile
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Entity(tableName = "identity", primaryKeys = ["category", "type", "userId"])
data class IdentityEntity(
    @ColumnInfo(name = "category") @JvmField val category: Int,
    @ColumnInfo(name = "type") @JvmField val type : Int,
    @ColumnInfo(name = "userId") @JvmField val userId: String = "",
    @ColumnInfo(name = "isNetworkAuthenticated") @JvmField val isNetworkAuthenticated: Boolean,
    @ColumnInfo(name = "userProfile") @JvmField val userProfile: UserProfile? = null,
) {
    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(IdentityEntity::class.java)

        @JvmStatic
        fun areListEquals(
            first: List<IdentityEntity>?,
            second: List<IdentityEntity>?
        ): Boolean {
            // Compares the lists as sets through containsAll, so order and repeat counts are
            // ignored: [a, a, b] matches [b, a]. A null list matches only another null list.
            return when {
                first == null -> second == null
                else -> second != null && first.containsAll(second) && second.containsAll(first)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IdentityEntity

        if (category != other.category) return false
        if (type != other.type) return false
        if (userId != other.userId) return false
        if (isNetworkAuthenticated != other.isNetworkAuthenticated) return false

        return true
    }

    /**
     * Hashes the same four fields that equals compares, so equal entities always land in the same
     * hash bucket.
     */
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
