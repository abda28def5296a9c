/*
 * Holds the new timestamps, margins and optional title for an existing recording id.
 */
package recording.dto

data class UpdateRecordRequestDto(
        val recordingId: String,
        val beginTimestamp: Long,
        val endTimestamp: Long,
        val title: String?,
        val endMargin: Long,
        val beginMargin: Long
)
