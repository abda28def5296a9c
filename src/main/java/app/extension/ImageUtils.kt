package app.extension

import android.content.Context
import app.browse.ImageFormat
import app.browse.TileSize
import app.image.findImage
import app.image.ImageType
import com.dalrera.android.tv.gen8.model.Image

/**
 * Image utility functions
 */
object ImageUtils {

    /**
     * Finds the best image from a list based on the desired format
     * @param list The list of available images
     * @param displayFormat The desired image format
     * @param fallbackFormats Optional list of fallback formats if primary format is not available
     * @param strictMode Matching flag passed on to the image selector
     * @return The best matching image or null if none found
     */
    fun findImage(
        list: List<Image>,
        displayFormat: ImageFormat,
        fallbackFormats: List<ImageFormat> = fallbackFormatsFor(displayFormat),
        strictMode: Boolean? = null
    ): Image? {
        // FORMAT_1_1 is looked up as LOGO first, while its fallbacks expand through imageTypesFor,
        // so the default fallback order is LOGO, SQUARE, LANDSCAPE.
        return list.findImage(
            format = toImageType(displayFormat),
            withTitle = strictMode,
            fallbackFormats = toImageTypes(fallbackFormats)
        )
    }

    /**
     * Builds the complete image URL with size parameter
     * @param list The list of available images
     * @param context Android context for resource access
     * @param displayFormat The desired image format
     * @param imageSize The image size
     * @param fallbackFormats Optional list of fallback formats if primary format is not available
     * @param strictMode Matching flag passed on to the image selector
     * @return The complete image URL or null if no image found
     */
    fun getImageUrl(
        list: List<Image>,
        context: Context,
        displayFormat: ImageFormat,
        imageSize: TileSize,
        fallbackFormats: List<ImageFormat> = fallbackFormatsFor(displayFormat),
        strictMode: Boolean? = null
    ): String? {
        val image = findImage(list, displayFormat, fallbackFormats, strictMode)
        if (image != null) {
            // A URL that already contains "?h=" is treated as sized and returned unchanged, so the
            // size label is never added twice. Only this exact substring counts.
            return if (image.url.contains("?h=")) {
                image.url
            } else {
                // The size label is appended to the URL as it is, with nothing placed in between.
                image.url + imageSize.getLabel(context)
            }
        }
        return null
    }

    /**
     * Returns default fallback formats based on the display format
     */
    fun fallbackFormatsFor(displayFormat: ImageFormat): List<ImageFormat> = when (displayFormat) {
        // The when is exhaustive, so a new ImageFormat value will not compile until it is given
        // fallbacks here and in both mappings below.
        ImageFormat.FORMAT_16_9 -> listOf(ImageFormat.FORMAT_2_3)
        ImageFormat.FORMAT_2_3 -> listOf(ImageFormat.FORMAT_16_9)
        // 1:1 lists itself as a fallback so that, after flattening, SQUARE is still tried when no
        // LOGO matches. LANDSCAPE comes after it.
        ImageFormat.FORMAT_1_1 -> listOf(ImageFormat.FORMAT_1_1, ImageFormat.FORMAT_16_9)
    }

    /**
     * Appends image size to URL if not already present
     * @param imageUrl The base image URL
     * @param context Android context for resource access
     * @param imageSize The image size to append
     * @return URL with size parameter
     */
    fun appendImageSize(imageUrl: String?, context: Context, imageSize: TileSize): String? {
        if (imageUrl == null) return null
        // Same rule as getImageUrl. A null URL stays null.
        return if (!imageUrl.contains("?h=")) {
            imageUrl + imageSize.getLabel(context)
        } else {
            imageUrl
        }
    }

    /**
     * Converts ImageFormat to ImageType for use with ImageSelector
     */
    fun toImageType(format: ImageFormat): ImageType = when(format) {
        ImageFormat.FORMAT_16_9 -> ImageType.LANDSCAPE
        ImageFormat.FORMAT_2_3 -> ImageType.PORTRAIT
        ImageFormat.FORMAT_1_1 -> ImageType.LOGO
    }

    /**
     * Converts list of ImageFormats to ImageTypes
     */
    fun toImageTypes(formats: List<ImageFormat>): List<ImageType> {
        // Order is kept. A 1:1 entry adds two types, so the result can be longer than the input.
        return formats.flatMap { format -> imageTypesFor(format) }
    }

    /**
     * Returns the appropriate ImageTypes for a given format (may include multiple variants)
     */
    fun imageTypesFor(format: ImageFormat): List<ImageType> = when (format) {
        ImageFormat.FORMAT_16_9 -> listOf(ImageType.LANDSCAPE)
        ImageFormat.FORMAT_2_3 -> listOf(ImageType.PORTRAIT)
        // LOGO comes before SQUARE, which sets the fallback priority.
        ImageFormat.FORMAT_1_1 -> listOf(ImageType.LOGO, ImageType.SQUARE)
    }
}
