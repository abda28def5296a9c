/*
 * Room row holding one lastUpdate value per login and feature pair, since the pair is the
 * composite key; the extra feature index serves lookups by feature alone.
 */
package app.store.entity

import androidx.room.Entity
import androidx.room.Index

@Entity(tableName = "last_updates",
    primaryKeys = ["login", "feature"],
    indices = [Index(value = ["feature"])])
data class LastUpdateEntity(
    val login: String,
    val feature: String,
    val lastUpdate: Long
)
