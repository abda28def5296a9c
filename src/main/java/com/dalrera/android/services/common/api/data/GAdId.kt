/*
 * Room row of the advertising id state in table GAdId; inserting one whose id is still 0 makes
 * Room assign a new generated key.
 */
package com.dalrera.android.services.common.api.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Advertising id state stored by the services core.
 */
@Entity(tableName = "GAdId")
class GAdId(
    @PrimaryKey(autoGenerate = true) @JvmField var id: Long = 0,
    @JvmField var googleAdIdEnabled: Boolean = false,
    @JvmField var googleAdIdAuthorized: Boolean = false,
    @JvmField var googleAdId: String? = null
) {
    override fun toString(): String {
        return ""
    }
}
