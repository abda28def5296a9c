/*
 * Maps each record image to a generic Image, keeping url, format and title flag, in order.
 */
package app.extension

import com.dalrera.android.tv.gen8.model.Image
import com.dalrera.android.tv.record.model.RecordImage

fun List<RecordImage>.toImages(): List<Image> {
    return map {
        Image(
            url=it.url,
            format=it.format,
            withTitle=it.withTitle
        )
    }
}
