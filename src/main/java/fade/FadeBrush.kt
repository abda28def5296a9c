/*
 * A placeholder highlight that paints one solid color whose alpha follows the animation progress,
 * so the highlight fades in and out as the infinite spec runs.
 */
package fade

import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.geometry.Size
import com.google.accompanist.placeholder.PlaceholderHighlight

internal class FadeBrush(
    private val highlightColor: Color,
    override val animationSpec: InfiniteRepeatableSpec<Float>,
) : PlaceholderHighlight {

    private val solidBrush = SolidColor(highlightColor)

    /**
     * The one cached SolidColor is returned for every frame. Progress and size are ignored, so no
     * brush is allocated per frame.
     */
    override fun brush(progress: Float, size: Size): Brush = solidBrush

    /**
     * Progress is used directly as alpha: 0 is fully transparent, 0.5 is half opacity and 1 is
     * fully opaque.
     */
    override fun alpha(progress: Float): Float {
        return progress
    }

    /**
     * Two instances with the same color and spec are equal, and hashCode combines the same two
     * fields so it stays consistent with equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FadeBrush) return false
        if (highlightColor != other.highlightColor) return false
        if (animationSpec != other.animationSpec) return false
        return true
    }

    override fun hashCode(): Int {
        var result = highlightColor.hashCode()
        result = 31 * result + animationSpec.hashCode()
        return result
    }

    override fun toString(): String {
        return "Fade(highlightColor=$highlightColor, animationSpec=$animationSpec)"
    }
}
