package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalrera.android.tv.gen8.ws.animation.model.StructureWsModel

/**
 * A page structure (menus and spots) as the catalogue sent it, kept until its expiration date
 * (milliseconds).
 */
@Entity(tableName = "structure")
data class Structure(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "structure_ws") val structureWs: StructureWsModel,
    @ColumnInfo(name = "expiration_date") val expirationDate: Long
)
