package com.dalrera.android.services.common.api.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Remote configuration received from the init call, stored as entries grouped by configuration
 * name.
 */
class Configuration private constructor() {

    /**
     * One key of a configuration group. The pair (group, key) is unique.
     */
    @Entity(tableName = "ConfigurationEntry", primaryKeys = ["name", "key"])
    class ConfigurationEntry(
        @ColumnInfo(name = "name") @JvmField val group: String,
        @ColumnInfo(name = "key") @JvmField val key: String,
        @ColumnInfo(name = "value") @JvmField val value: String?
    ) {
        override fun toString(): String {
            return ""
        }
    }
}
