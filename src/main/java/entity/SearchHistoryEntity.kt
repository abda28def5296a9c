package entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A text the user searched, with the time of the search in milliseconds.
 */
@Entity(tableName = "search_history")
data class SearchHistoryEntity(
    @PrimaryKey val query: String,
    val date: Long
)
