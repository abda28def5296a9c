package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * How many VOD purchases a customer of a terminated line has, and when it was counted.
 */
@Entity(tableName = "vod_purchases_count_for_terminated_line")
data class VodPurchasesCount(
    @PrimaryKey(autoGenerate = true) val id: Long?,
    @ColumnInfo(name = "terminated_line_customer_id") val terminatedLineCustomerId: String,
    @ColumnInfo(name = "vod_purchases_count") val vodPurchasesCount: Int,
    @ColumnInfo(name = "last_update") val lastUpdate: Long
)
