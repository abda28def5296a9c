/*
 * Stores a custom key/value pair in the CustomData table, keyed by type and key together, so one
 * key can exist once per type.
 */
package com.dalrera.android.services.core.internal.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(primaryKeys = ["type", "key"], tableName = "CustomData")
data class CustomDataEntity(
    @ColumnInfo(name = "type")
    val type: CustomDataType,
    @ColumnInfo(name = "key")
    val key: String,
    @ColumnInfo(name = "value")
    val value: String
)
