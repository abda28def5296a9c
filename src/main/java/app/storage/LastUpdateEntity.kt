/*
 * Room table that records a last-update timestamp for each feature, keyed by the feature name.
 */
package app.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class LastUpdateEntity(
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "feature") val feature: String,
    @ColumnInfo(name = "last_update") val lastUpdate: Long
)
