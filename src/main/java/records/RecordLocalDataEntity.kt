/*
 * Keeps a per-recording flag for whether deletion was proposed; building one from a Record sets it
 * false.
 */
package records

import com.dalrera.android.tv.record.model.Record

data class RecordLocalDataEntity(
    val recordingId: String,
    var wasDeleteProposed: Boolean
) {
    constructor(record: Record) : this(
        recordingId = record.recordingId,
        wasDeleteProposed = false
    )
}
