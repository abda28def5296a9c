package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalrera.android.tv.gen8.ws.animation.model.SpotContentsResponseWsModel

/**
 * A spot's contents as the catalogue sent them, kept until their expiration date (milliseconds).
 */
@Entity(tableName = "spot_contents")
data class SpotCacheEntry(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "spot_contents_ws") val spotContents: SpotContentsResponseWsModel,
    @ColumnInfo(name = "expiration_date") val expirationDate: Long
)
