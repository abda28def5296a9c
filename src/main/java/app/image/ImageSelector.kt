package app.image

import com.dalrera.android.tv.gen8.model.Image

/**
 * Select the "best" <Image> in the list according to its ImageType + preference display
 *
 * @receiver List of images of different ImageType
 * @param format Format in <ImageType> selected by user
 * @param withTitle Does it have a build title (null means ignore the withTitle property)
 * @param fallbackFormats List of secondary image format to use in case of match failure
 * @return Image matching the search criteria, fallback or null
 */
fun List<Image>.findImage(format: ImageType, withTitle: Boolean?,
                          fallbackFormats: List<ImageType>): Image? {

    // Search order: requested format with matching title, then that format alone, then each
    // fallback with matching title, then each fallback alone. The first image in list order wins
    // at each step.
    var imageToReturn: Image? = null

    // If withTitle has a value, return the image matching format AND having the specified withTitle value (or null)
    for (image in this) {
        if (parseImageFormat(image.format) == format) {
            if (withTitle == null) {
                imageToReturn = image
                break
            } else if (image.withTitle == withTitle || (image.withTitle == null && !withTitle)) {
                // If withTitle == true or withTitle == null : return true
                imageToReturn = image
                break
            }
        }
    }

    // If withTitle has a value but there is a format match and not a withTitle both (or null) : return image matching the format but without considering the withTitle value
    if(imageToReturn == null && withTitle != null) {
        for (image in this) {
            if (parseImageFormat(image.format)  == format) {
                imageToReturn = image
                break
            }
        }
    }

    // If still no image : return first Image matching fallbackFormats List order with or without title
    if(imageToReturn == null && fallbackFormats.isNotEmpty()) {
        // Fallback order outranks list order: all images are checked against the first fallback
        // before the second is tried.
        for (format in fallbackFormats) {
            for (image in this) {
                if (parseImageFormat(image.format) == format) {
                    if (withTitle == null) {
                        imageToReturn = image
                        break
                    } else if (image.withTitle == withTitle || (image.withTitle == null && !withTitle)) {
                        // If withTitle == true or withTitle == null : return true
                        imageToReturn = image
                        break
                    }
                }
            }
            if (imageToReturn != null) {
                break
            }
        }

        // If still no image : return first Image matching fallbackFormats List order
        if(imageToReturn == null && withTitle != null) {
            for (format in fallbackFormats) {
                for (image in this) {
                    if (parseImageFormat(image.format) == format) {
                        imageToReturn = image
                        break
                    }
                }
                if (imageToReturn != null) {
                    break
                }
            }
        }
    }
    return imageToReturn
}

fun parseImageFormat(imageFormat: String?): ImageType? {
    val allowedFormats = listOf(
        ImageType.LANDSCAPE,
        ImageType.PORTRAIT,
        ImageType.LOGO,
        ImageType.PROGRAM_LOGO,
        ImageType.LOGO_WHITE,
        ImageType.SQUARE,
        ImageType.BANNER,
        ImageType.LARGE_BANNER,
        ImageType.LOGO_HOME,
        ImageType.LOGO_CHANNEL,
    )

    // A null or unknown string gives null, which never equals a requested format, so such images
    // are never chosen. A string listed under several types maps to the earliest type here.
    return if (imageFormat != null) {
        // first type, in the order above, whose formats contain the value
        allowedFormats.firstOrNull { type -> type.formats.contains(imageFormat) }
    } else {
        null
    }
}
