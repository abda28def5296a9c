package entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of the favorite table: a content the profile marked as favourite, in its universe (a
 * favoriteId of 0 lets the database give the id).
 */
@Entity(tableName = "favorite")
data class ContinueWatchingModel(
    @PrimaryKey(autoGenerate = true) val favoriteId: Long = 0,
    val productId: String?,
    val plurimediaId: String?,
    val universe: String
)
