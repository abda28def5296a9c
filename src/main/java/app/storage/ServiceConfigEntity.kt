/*
 * Room table that stores a config string for each service, keyed by the service_id column.
 */
package app.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ServiceConfigEntity(
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "service_id") val serviceName: String,
    @ColumnInfo(name = "config") val serviceConfig: String
)
