package app.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * As a data class, two instances are equal only when all six values match. Defaults are 24.dp for
 * the three margins, 60.dp for the image and 8.dp for item top and text start.
 */
data class ApplicationDimensions(
    private val headerTextVerticalMargin: Dp = 24.dp,
    private val headerTextHorizontalMargin: Dp = 24.dp,
    private val itemHorizontalMargin: Dp = 24.dp,
    private val itemImageSize: Dp = 60.dp,
    private val itemTopMargin: Dp = 8.dp,
    private val itemTextStartMargin: Dp = 8.dp
) {

    /**
     * Returns the vertical margin of the header text.
     */
    fun getHeaderTextVerticalMargin(): Dp {
        return headerTextVerticalMargin
    }

    /**
     * Returns the horizontal margin of the header text.
     */
    fun getHeaderTextHorizontalMargin(): Dp {
        return headerTextHorizontalMargin
    }

    /**
     * Returns the horizontal margin of an item.
     */
    fun getItemHorizontalMargin(): Dp {
        return itemHorizontalMargin
    }

    /**
     * Returns the image size of an item.
     */
    fun getItemImageSize(): Dp {
        return itemImageSize
    }

    /**
     * Returns the start margin of an item text.
     */
    fun getItemTextStartMargin(): Dp {
        return itemTextStartMargin
    }

    /**
     * Returns the top margin of an item.
     */
    fun getItemTopMargin(): Dp {
        return itemTopMargin
    }

}
