/*
 * Wraps the record to delete; both program timestamps default to zero when omitted.
 */
package recording.dto

import com.dalrera.android.tv.record.model.Record

data class DeleteRecordRequestDto(
        val record: Record,
        val programStartTs: Long = 0,
        val programEndTs: Long = 0
)
