/*
 * Bundles default Compose sizes, paddings, elevations and margins for buttons, a dialog and a
 * screen into one immutable value; callers override single fields through named arguments or
 * copy().
 */
package app.nps

import androidx.compose.ui.unit.Dp

/**
 * Two defaults are special Dp values: Unspecified, which is not a number, and Hairline, a
 * one-pixel line.
 */
data class NpsDimensions(
    val buttonElevation: Dp = Dp(0.0f),
    val buttonMinWidth: Dp = Dp(58.0f),
    val buttonMinHeight: Dp = Dp(24.0f),
    val buttonInnerHorizontalPadding: Dp = Dp(28.0f),
    val buttonInnerVerticalPadding: Dp = Dp(7.0f),
    val buttonHorizontalPadding: Dp = Dp(24.0f),
    val buttonVerticalPadding: Dp = Dp(12.0f),
    val dialogElevation: Dp = Dp(6.0f),
    val dialogCloseButtonSize: Dp = Dp(50.0f),
    val dialogHorizontalMargin: Dp = Dp(20.0f),
    val dialogForegroundImageSize: Dp = Dp.Unspecified,
    val screenHorizontalMargin: Dp = Dp(24.0f),
    val screenVerticalSpacing: Dp = Dp(24.0f),
    val screenTextFieldOutline: Dp = Dp.Hairline,

)
