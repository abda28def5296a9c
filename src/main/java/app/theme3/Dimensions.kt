/*
 * Two fixed dimension sets, and the width each of several equal items gets in a row, computed from
 * the current theme's horizontal margin and item spacing.
 */
package app.theme3

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val DefaultDimens = Gen8Dimensions(16.dp, 16.dp, 8.dp, 16.dp, 0.dp)
private val LargeDimens = Gen8Dimensions(32.dp, 16.dp, 16.dp, 32.dp, 16.dp)

fun getDefaultDimens(): Gen8Dimensions = DefaultDimens

fun getLargeDimens(): Gen8Dimensions = LargeDimens

@Composable
fun computeItemWidth(screenWidth: Dp, numberOfItems: Int): Dp = computeAnimationItemWidth(screenWidth, numberOfItems)

// Width left for each item once side margins and inter-item spacing are removed
@Composable
fun computeAnimationItemWidth(screenWidth: Dp, numberOfItems: Int): Dp {
    val withoutMargins = screenWidth - Gen8ThemeAccess.dimens.horizontalMargin * 2
    val withoutSpacing = withoutMargins - Gen8ThemeAccess.dimens.itemSpacing * (numberOfItems - 1)
    // With 360dp, margins of 16dp, spacing of 8dp and 3 items: (360 - 32 - 16) / 3 = 104dp.
    return withoutSpacing / numberOfItems
}
