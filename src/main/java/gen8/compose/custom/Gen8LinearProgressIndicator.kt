/*
 * Draws a full-width, 4dp-tall determinate progress bar in the theme's brand colour over a faint
 * brand-tinted track.
 */
package gen8.compose.custom

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import app.theme3.Gen8ThemeAccess

/**
 * progress is passed on as a lambda, so the indicator reads the current value itself instead of
 * taking a fixed Float.
 */
@Composable
fun Gen8LinearProgressIndicator(
    progress: () -> Float,
    modifier: Modifier = Modifier,
) {
    // The track is brand at 20% alpha. Square caps, zero gap and an empty stop-indicator lambda
    // make the bar one flat strip with no end dot.
    LinearProgressIndicator(
        progress = progress,
        modifier = modifier
            .fillMaxWidth()
            .height(4.dp),
        color = Gen8ThemeAccess.colors.brand,
        trackColor = Gen8ThemeAccess.colors.brand.copy(alpha = 0.2f),
        strokeCap = StrokeCap.Square,
        gapSize = 0.dp,
        drawStopIndicator = {}
    )

}
