/*
 * Parcelable view of one recording. Its derived properties are computed from the wall clock on
 * every read, comparing the current time with beginTimestamp and endTimestamp; the margins play no
 * part. Each getter reads the clock separately, so two of them can disagree at a boundary.
 */
package com.dalrera.android.tv.record.model

import app.playback.state.RecordAction
import app.playback.state.RecordStatus
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Record(
    val recordingId: String,
    val title: String,
    val subtitle: String?,
    val epgId: String,
    val diffusionId: String?,
    val plurimediaId: String?,
    val beginTimestamp: Long,
    val endTimestamp: Long,
    val beginMargin: Long,
    val endMargin: Long,
    val images: List<RecordImage>,
    val category: String?,
    val expireTimestamp: Long?
) : Parcelable {

    /**
     * Example with begin 1000 and end 2000: at now 1500 the list is WATCH, STOP, DELETE; at now
     * 2500 with expireTimestamp set, it is WATCH, DELETE, KEEP. DELETE is always present.
     */
    val availableActions: List<RecordAction>
        get() {
            val out = mutableListOf<RecordAction>()
            val now = System.currentTimeMillis()
            if (hasStarted) {
                out.add(RecordAction.WATCH)
            }
            if (beginTimestamp > now) {
                out.add(RecordAction.UPDATE)
            }
            if (now <= endTimestamp && beginTimestamp <= now) {
                out.add(RecordAction.STOP)
            }
            out.add(RecordAction.DELETE)
            if (endTimestamp < now && expireTimestamp != null) {
                out.add(RecordAction.KEEP)
            }
            return out
        }

    val status: RecordStatus
        get() {
            val now = System.currentTimeMillis()
            return when {
                beginTimestamp > now -> RecordStatus.SCHEDULED
                // endTimestamp is inclusive. When now equals beginTimestamp, the status is
                // RECORDING, while hasStarted, which uses a strict comparison, is still false.
                now <= endTimestamp && beginTimestamp <= now -> RecordStatus.RECORDING
                else -> RecordStatus.TERMINATED
            }
        }

    val hasStarted: Boolean
        get() {
            val now = System.currentTimeMillis()
            return beginTimestamp < now
        }
}
