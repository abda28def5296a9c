/*
 * Room entity storing the last web-service result for each service, keyed by the service name so
 * each service keeps one row with its success flag, local timestamp, version and error type.
 */
package com.dalrera.android.services.core.sfr.internal.data.cdn

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dalrera_core_sfr_cdn_ws_result")
data class CdnWsResult(

    @ColumnInfo(name = "service")
    @PrimaryKey
    val service: String,

    @ColumnInfo(name = "success")
    val isSuccessful: Boolean,

    @ColumnInfo(name = "local_ts")
    var localTs: Long = 0,

    @ColumnInfo(name = "version")
    var version: String = "",

    @ColumnInfo(name = "error_type")
    var errorType: String = ""
) {


    companion object {

        internal const val SERVICE_TUTORIAL = "tutorial"
    }
}
