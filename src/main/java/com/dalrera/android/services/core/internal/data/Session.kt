/*
 * Describes a session that Room stores as a row and Gson turns into JSON. The timestamp is kept
 * twice: tsInMillis is the stored column, and tsText, the JSON "ts" field, holds its compact UTC
 * text. Assigning either tsInMillis or the ts property updates both.
 */
package com.dalrera.android.services.core.internal.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import util.date.DateUtils

@Entity
class Session {

    @Expose
    @SerializedName("application")
    @ColumnInfo(name = "session_application")
    var application: Application? = null

    @Expose(serialize = false)
    @ColumnInfo(name = "session_id")
    @PrimaryKey(autoGenerate = true)
    var dbId: Long = 0L

    @Expose
    @SerializedName("device")
    @ColumnInfo(name = "session_device")
    var device: Device? = null

    @Expose
    @SerializedName("duration")
    @ColumnInfo(name = "session_duration")
    var durationInSecond: Int? = null

    @Expose
    @SerializedName("network")
    @ColumnInfo(name = "session_network")
    var network: Network? = null

    @Expose
    @SerializedName("os")
    @ColumnInfo(name = "session_os")
    var os: Os? = null

    /**
     * Kept locally only: it is excluded from JSON output and stored with a table default of 0.
     */
    @Expose(serialize = false)
    @ColumnInfo(name = "session_rt_tags_count", defaultValue = "0")
    var rtTagsCount: Int = 0

    @Expose(serialize = false)
    @ColumnInfo(name = "session_ts")
    var tsInMillis: Long? = null
        set(value) {
            // Rebuilds the text on every assignment; assigning null clears the text as well.
            field = value
            this.tsText = if (value != null) {
                DateUtils.formatCompactUtc(value)
            } else {
                null
            }
        }

    var ts: String?
        get() = tsText
        set(value) {
            // Parsing first runs the tsInMillis setter, which overwrites tsText with reformatted
            // text. The assignment after it restores the caller's exact string, so ts reads back
            // what was set.
            this.tsInMillis = if (value != null) {
                DateUtils.parseCompactUtc(value)
            } else {
                null
            }
            tsText = value
        }

    @Expose
    @SerializedName("type")
    @ColumnInfo(name = "session_type")
    var type: String? = null

    // Stored value of ts, kept in sync with tsInMillis by the setters
    @Expose
    @SerializedName("ts")
    @Ignore
    private var tsText: String? = null

    override fun toString(): String {
        return super.toString()
    }

    companion object {
        /**
         * Values used for the type field.
         */
        const val TYPE_VALUE_FOREGROUND: String = "foreground"
        const val TYPE_VALUE_BACKGROUND: String = "background"
    }
}
