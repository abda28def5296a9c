/*
 * Records the outcome of a CDN call as a Room row keyed by service name, with a local timestamp, a
 * version string and an error type.
 */
package com.dalrera.android.services.core.sfr.ws.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dalrera_core_sfr_cdn_ws_result")
data class CdnWsResult(
    @PrimaryKey @ColumnInfo(name = "service") val service: String,
    @ColumnInfo(name = "success") val isSuccessful: Boolean,
    @ColumnInfo(name = "local_ts") var localTs: Long = 0L,
    @ColumnInfo(name = "version") var version: String = "",
    @ColumnInfo(name = "error_type") var errorType: String = ""

) {
    /**
     * Service key used for the tutorial call.
     */
    companion object {
        const val SERVICE_TUTORIAL = "tutorial"
    }
}
