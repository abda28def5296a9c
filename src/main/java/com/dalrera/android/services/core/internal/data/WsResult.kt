/*
 * Records the outcome of one web-service call as a Room row keyed by the service together with its
 * success flag, so the table holds at most one row per service and outcome. Gson fills serverTs,
 * errorCode and errorMessage from the ts, code and message fields through their Expose and
 * SerializedName marks. localTs is stamped when the object is constructed. Builder gathers the
 * error details and hands them to the constructor in build().
 */
package com.dalrera.android.services.core.internal.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.Expose

@Entity(
    primaryKeys = [
        "service", "success"
    ]
)
class WsResult(
    @ColumnInfo(name = "service")
    @JvmField
    var service: WsResultId = WsResultId.INIT_APP,
    @ColumnInfo(name = "success")
    @JvmField
    var isSuccessful: Boolean = false,
    @ColumnInfo(name = "errorType")
    @JvmField
    var errorType: Int? = 0,
    @ColumnInfo(name = "server_ts")
    @SerializedName("ts")
    @Expose
    var serverTs: String? = "",
    @ColumnInfo(name = "local_ts")
    val localTs: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "error_code")
    @SerializedName("code")
    @Expose
    @JvmField
    var errorCode: Int? = null,
    @ColumnInfo(name = "error_message")
    @SerializedName("message")
    @Expose
    @JvmField
    var errorMessage: String? = null
) {

    override fun toString(): String {
        return ""
    }

    class Builder(private val service: WsResultId, private val successful :Boolean) {
        private var errorType: Int = 0
        private var serverTs: String? = null
        /**
         * This time is stamped when the Builder is created, not when build() runs, so any delay
         * between the two shows in the stored time.
         */
        private var localTs = System.currentTimeMillis()

        private var errorCode: Int = 0
        private var errorMessage: String? = null

        fun withErrorType(errorType: Int) : Builder {
            this.errorType = errorType
            return this
        }

        fun withServerTs(serverTs: String?) : Builder {
            this.serverTs = serverTs
            return this
        }

        fun withErrorMessage(errorMessage: String?) : Builder {
            this.errorMessage = errorMessage
            return this
        }

        fun build() : WsResult {
            return WsResult(service,successful,errorType,serverTs,localTs,errorCode,errorMessage)
        }
    }
}
