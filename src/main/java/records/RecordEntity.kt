/*
 * Holds one recording's stored data: identifiers, title, broadcast begin and end times with
 * margins, images, category and optional expiry.
 */
package records

data class RecordEntity(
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
    val images: List<RecordImageEntity>,
    val category: String?,
    val expireTimestamp: Long?
)
