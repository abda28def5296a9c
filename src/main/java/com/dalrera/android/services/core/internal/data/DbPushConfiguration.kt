package com.dalrera.android.services.core.internal.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Model for configuration of Push.
 *
 * @param connectorIdentifier    Identifier of the connector. Cannot be null.
 * @param clientToken            The token associated to this connector and current application and device.
 * @param systemNotificationEnabled Application and system notification management enabled
 * @param uploadTimeStamp        Last TimeStamp where data concerning this token where uploaded to the server
 */
@Entity(tableName = "DbPushConfiguration")
class DbPushConfiguration(

    @PrimaryKey
    @ColumnInfo(name = "push_configuration_connector")
    val connectorIdentifier: String,

    @ColumnInfo(name = "push_configuration_token")
    var clientToken: String? = null,

    @ColumnInfo(name = "push_configuration_system_enabled")
    var systemNotificationEnabled: Boolean = false,

    @ColumnInfo(name = "push_id")
    var pushId: String? = null,

    @ColumnInfo(name = "upload_timestamp", defaultValue = "0")
    var uploadTimeStamp: Long = 0
) {
    /**
     * This always returns an empty string, so printing or logging an instance never shows the
     * connector, token or push id. The connector is the primary key, so there is at most one row
     * per connector.
     */
    override fun toString(): String {
        return ""
    }
}
