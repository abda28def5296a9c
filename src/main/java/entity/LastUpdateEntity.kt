package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * When a feature's data (stores, subscriptions) was last fetched, in milliseconds.
 */
@Entity(tableName = "last_update")
data class LastUpdateEntity(
    @PrimaryKey val feature: String,
    val version: String,
    @ColumnInfo(name = "last_update") val lastUpdate: Long
)
