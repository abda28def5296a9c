/*
 * Holds the inputs for creating a recording: ids, timestamps, margins and program bounds.
 */
package recording.dto

data class CreateRecordRequestDto(
        val epgId: String,
        val diffusionId: String?,
        val beginTimestamp: Long,
        val endTimestamp: Long,
        val endMargin: Long,
        val beginMargin: Long,
        val programStartTs: Long,
        val programEndTs: Long
)
