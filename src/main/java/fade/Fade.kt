package fade

import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.ui.graphics.Color
import com.google.accompanist.placeholder.PlaceholderHighlight as FadeEffect

/**
 * Builds a FadeBrush. Equal arguments give effects that compare equal.
 */
fun FadeEffect.Companion.fade(
    highlightColor: Color,
    animationSpec: InfiniteRepeatableSpec<Float>,
): FadeEffect {
    return FadeBrush(highlightColor, animationSpec)
}
