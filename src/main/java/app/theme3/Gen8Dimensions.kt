package app.theme3

import androidx.compose.ui.unit.Dp

/**
 * Groups the margin and spacing values, in Dp, that the theme hands to screens.
 */
data class Gen8Dimensions(
    val horizontalMargin: Dp,
    val verticalMargin: Dp,
    val itemSpacing: Dp,
    val itemWithTextVerticalSpacing: Dp,
    val extraPaddingForBrandIconInToolbar: Dp,
)
