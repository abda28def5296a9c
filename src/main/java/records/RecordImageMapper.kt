/*
 * Converts a stored recording image into the RecordImage model, copying each field unchanged.
 */
package records

import com.dalrera.android.tv.record.model.RecordImage

fun RecordImageEntity.toRecordImage(): RecordImage {
    return RecordImage(
        url = this.url,
        format = this.format,
        withTitle = this.withTitle
    )
}
