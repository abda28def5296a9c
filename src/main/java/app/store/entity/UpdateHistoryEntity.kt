/*
 * Room row logging update attempts for a login and feature, with an optional version and a status.
 */
package app.store.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "update_history")
data class UpdateHistoryEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long? = null,

    val login: String,
    val feature: String,
    val version: String?,
    val status: String,
    val updateMs: Long
)
