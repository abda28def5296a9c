/*
 * Persists the app action, message, url and count as one init_app_status row keyed by id. Equality
 * and hashing compare all five fields, including null values.
 */
package com.dalrera.android.services.core.internal.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalrera.android.services.common.api.data.StatusAction

@Entity(tableName = "init_app_status")
data class StatusEntity(
        @ColumnInfo(name = "id")
        @PrimaryKey
        @JvmField
        var id: Int = 0,
        @ColumnInfo(name = "app_action")
        @JvmField
        val action : StatusAction,
        @ColumnInfo(name = "message")
        @JvmField
        val message : String?,
        @ColumnInfo(name = "url")
        @JvmField
        val url : String?,
        @ColumnInfo(name = "count")
        @JvmField
        val count : Int
) {
    override fun toString(): String {
        return ""
    }

    override fun equals(other: Any?): Boolean {

        if (this === other) return true

        if (other !is StatusEntity) return false

        if (this.id != other.id) return false

        if (this.action != other.action) return false

        if (this.message != other.message) return false

        if (this.url != other.url) return false

        if (this.count != other.count) return false

        return true
    }

    /**
     * Folds the fields in the same order as equals, using multiplier 31 and treating a null
     * message or url as 0. For example, with id 1 the second step gives 31 plus the action's hash.
     */
    override fun hashCode(): Int {

        var result = id.hashCode()

        result = 31 * result + action.hashCode()

        result = 31 * result + (message?.hashCode() ?: 0)

        result = 31 * result + (url?.hashCode() ?: 0)

        result = 31 * result + count.hashCode()

        return result
    }
}
