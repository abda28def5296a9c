package fade

import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.ui.graphics.Color

/**
 * Builds a FadeBrush. Equal arguments give effects that compare equal.
 */
fun FadeEffect.FadeEffectScope.fade(
    highlightColor: Color,
    animationSpec: InfiniteRepeatableSpec<Float>,
): FadeEffect {
    return FadeBrush(highlightColor, animationSpec)
}
