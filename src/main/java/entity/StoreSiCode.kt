package entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A TV option (service code) that gives access to a store.
 */
@Entity(tableName = "store_si_code", primaryKeys = ["store_id", "si_code"])
data class StoreSiCode(
    @ColumnInfo(name = "store_id") val storeId: String,
    @ColumnInfo(name = "si_code") val siCode: String,
    val type: String,
    @ColumnInfo(name = "is_adult") val isAdult: Boolean
)
