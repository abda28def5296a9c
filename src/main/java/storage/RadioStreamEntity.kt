package storage

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * When a feature's data (the radio list) was last fetched, in milliseconds.
 */
@Entity(tableName = "feature")
data class RadioStreamEntity(
    @PrimaryKey val feature: String,
    val version: String,
    val timestamp: Long
)
