/*
 * Builds Content instances with only a few fields set, and reads derived values from Content:
 * watch progress for continue-watching items and the tile image format from the preferred ratio
 * string. Both readers parse string fields through the image parsers before deciding.
 */
package app.extension

import app.browse.ImageFormat
import app.browse.ImageFormats
import app.image.AspectRatioParser
import app.image.ContentType
import app.image.ContentTypeParser
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Image

fun createContent(
    id: String,
    title: String,
    images: List<Image> = emptyList(),
    preferredImageRatio: String? = null,
    action: Action? = null,
    promotionTracking: Boolean = false
) : Content {
    // The Content constructor is called positionally. Only id, title, images, action, preferredImageRatio
    // and promotionTracking are set; everything else is null or empty.
    return Content(
        id, title, null, null, null, images, action, preferredImageRatio, null, null,
        null, null, null, null, null, null, null, emptyList(), null, null,
        null, null, null, null, emptyList(), emptyList(), null, null, emptyList(), null,
        null, null, null, promotionTracking
    )
}

fun Content.getProgress(): Float? {
    // Progress is computed only for items parsed as continue-watching that have both an offset and
    // a duration; for example, offset 600 and duration 2400 give 0.25. The 1f factor makes the
    // division floating point, so a duration of 0 gives Infinity or NaN instead of throwing.
    return if (ContentTypeParser.parse(type) == ContentType.CONTINUE_WATCHING &&
        watchingOffset != null &&
        duration != null
    ) {
        (watchingOffset!! * 1f / duration!!)
    } else null
}

fun Content.getImageFormat(): ImageFormat? {
    return ImageFormats.fromAspectRatio(
        preferredImageRatio?.let { AspectRatioParser.parse(it) }
    )
}
