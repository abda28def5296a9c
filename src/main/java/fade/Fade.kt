/*
 * Adds a fade factory to PlaceholderHighlight that wraps the given color and animation spec in a
 * FadeBrush.
 */
package fade

import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.ui.graphics.Color
import com.google.accompanist.placeholder.PlaceholderHighlight

fun PlaceholderHighlight.Companion.fade(
    highlightColor: Color,
    animationSpec: InfiniteRepeatableSpec<Float>,
): PlaceholderHighlight {
    return FadeBrush(highlightColor, animationSpec)
}
