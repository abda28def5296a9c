package entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An SVOD subscription of the customer (the id of the subscribed store).
 */
@Entity(tableName = "svod_subscription")
data class SvodSubscription(
    @PrimaryKey val storeId: String
)
