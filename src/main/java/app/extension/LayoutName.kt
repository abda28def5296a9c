package app.extension

import app.browse.ImageFormat
import app.browse.ImageFormats
import app.content.LayoutType

/**
 * The rail layout, by the name of its [LayoutType] constant, that shows tiles of an image ratio
 * (width / height): the nearest tile shape gives the layout, and an unknown ratio gives portrait.
 */
object LayoutName {
    fun format(ratio: Float?): String = when (ImageFormats.fromAspectRatio(ratio)) {
        ImageFormat.FORMAT_16_9 -> LayoutType.RAIL_16_9
        ImageFormat.FORMAT_1_1 -> LayoutType.RAIL_1_1
        ImageFormat.FORMAT_2_3, null -> LayoutType.RAIL_2_3
    }.name
}
