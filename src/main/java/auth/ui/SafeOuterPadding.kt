package auth.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.max

/**
 * Compare current safe inset to the value given handled by an outer element (PaddingValues) and uses the bigger value.
 * @param outerPaddingValues The outer padding given by another composable.
 * @param values the original padding values.
 * @param direction the layout direction.
 *
 * @return A padding value that take care of outer padding.
 */
@Composable
fun safeOuterPaddingValuesForScreen(
    outerPaddingValues: PaddingValues,
    values: PaddingValues = WindowInsets.safeDrawing.asPaddingValues(),
    direction: LayoutDirection = LocalLayoutDirection.current
): State<PaddingValues> {
    // remember has no keys, so the arguments from the first composition are kept; derivedStateOf
    // only recomputes when snapshot state read inside it changes.
    return remember {
        derivedStateOf {
            values.maxPaddingValues(outerPaddingValues, direction)
        }
    }
}

/**
 * Takes each side's larger value. Example: insets top 24dp, outer top 0 gives 24dp; insets start
 * 0, outer start 16dp gives 16dp.
 */
private fun PaddingValues.maxPaddingValues(outerPaddingValues: PaddingValues, direction: LayoutDirection): PaddingValues {
    val top = max(calculateTopPadding().value, outerPaddingValues.calculateTopPadding().value).dp
    val start = max(calculateStartPadding(direction).value, outerPaddingValues.calculateStartPadding(direction).value).dp
    val end = max(calculateEndPadding(direction).value, outerPaddingValues.calculateEndPadding(direction).value).dp
    val bottom = max(calculateBottomPadding().value, outerPaddingValues.calculateBottomPadding().value).dp
    // start and end both use the larger horizontal padding
    val horizontal = max(start.value, end.value).dp
    return PaddingValues(
        start = horizontal,
        top = top,
        end = horizontal,
        bottom = bottom
    )
}
