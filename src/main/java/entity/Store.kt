package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A store of the catalogue (replay, SVOD, VOD...), as last fetched.
 */
@Entity(tableName = "store")
data class Store(
    @PrimaryKey val id: String,
    val name: String,
    @ColumnInfo(name = "slugified_name") val slugifiedName: String,
    val type: String,
    val images: List<StoreImage>,
    val theme: StoreTheme?,
    @ColumnInfo(name = "is_adult") val isAdult: Boolean
)
