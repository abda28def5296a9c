/*
 * Room row linking a login and a siebelId to one ndi. The generated id lets several rows share
 * either value, and both columns are indexed.
 */
package app.store.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "vba_user_lines",
    indices = [Index("siebelId"), Index("login")]
)
data class VinciUpsLandlineEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long? = null,

    val siebelId: String,
    val login: String,
    val ndi: String
)
