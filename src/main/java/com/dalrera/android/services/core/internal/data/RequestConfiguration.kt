/*
 * Holds one Room row of Long timestamps and a device id. Each defaultValue gives its column a
 * schema default of 0 or the empty string, matching the Kotlin defaults. Because this is a data
 * class, equality and copy cover every field, dbId included.
 */
package com.dalrera.android.services.core.internal.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class RequestConfiguration(
    @PrimaryKey(autoGenerate = true) var dbId: Long = 0,
    @ColumnInfo(defaultValue = "0", name = "push_configuration_changed_ts") var pushConfigurationChangedTimestamp: Long = 0,
    @ColumnInfo(defaultValue = "0", name = "push_configuration_uploaded_ts") var pushConfigurationUploadedTimestamp: Long = 0,
    @ColumnInfo(defaultValue = "0", name = "identities_changed_ts") var identitiesChangedTimestamp: Long = 0,
    @ColumnInfo(defaultValue = "0", name = "identities_uploaded_ts") var identitiesUploadedTimestamp: Long = 0,
    @ColumnInfo(defaultValue = "0", name = "consents_changed_ts") var consentsChangedTimestamp: Long = 0,
    @ColumnInfo(defaultValue = "", name = "device_id") var lastDeviceId: String = ""
)
