/*
 * Stores one recording image's URL, format and optional with-title flag.
 */
package records

data class RecordImageEntity(
    val url: String,
    val format: String,
    val withTitle: Boolean?
)
