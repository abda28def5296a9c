/*
 * Groups the size values for themed buttons, banners and popups into one data class with defaults,
 * so a caller can change single values with named arguments or copy. applyTheme hands an instance
 * to its content through localDimensions.
 */
package app.welbevia.compose

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

data class WelbeViaDimensions(
    val primaryButtonElevation: Dp = 0.dp,
    val secondaryButtonElevation: Dp = 0.dp,

val buttonMinWidth: Dp = 100.dp,
    val bannerTitleMinFontSize: TextUnit = 12.sp,
    val bannerButtonMinHeight: Dp = 36.dp,

    val popupWidthInMediumWidthClass: Dp = 400.dp,
    val popupWidthInExpandedWidthClass: Dp = 350.dp,
    val popupExtraHorizontalMargins: Dp = 5.dp,

    val popupButtonMinHeight: Dp = 48.dp,

    val popupHyperLinkDrawableSize: Dp = 24.dp
)
