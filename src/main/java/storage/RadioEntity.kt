package storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A radio as cached in the radio database: its stream url and when it was last listened to.
 */
@Entity(tableName = "radio")
data class RadioEntity(
    @PrimaryKey val id: String,
    val name: String,
    @ColumnInfo(name = "logo_url") val logoUrl: String,
    @ColumnInfo(name = "stream_url") val streamUrl: String,
    val position: Int,
    @ColumnInfo(name = "last_listening") var lastListening: Long = 0L
)
