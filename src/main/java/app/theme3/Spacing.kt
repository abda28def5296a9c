/*
 * Fixed dp constants for spacing, gaps and padding, several sharing a value (8dp, 16dp), and two
 * tablet widths of 600dp and 840dp.
 */
package app.theme3

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing values in dp.
 */
object Spacing {
    val tinySpacing: Dp = 10.dp
    val extraSmallSpacing: Dp = 15.dp
    val smallSpacing: Dp = 8.dp
    val mediumSpacing: Dp = 16.dp
    val smallGap: Dp = 8.dp
    val mediumGap: Dp = 16.dp
    val largeSpacing: Dp = 32.dp
    val xLargeSpacing: Dp = 48.dp
    val smallPadding: Dp = 8.dp
    val tabletMinWidth: Dp = 600.dp
    val tabletWidth: Dp = 840.dp
}
