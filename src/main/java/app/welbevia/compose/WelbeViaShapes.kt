package app.welbevia.compose

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Shapes customizable for in-app messaging popups.
 *
 * @property button Shape for buttons.
 */
data class WelbeViaShapes(
    val button: CornerBasedShape = RoundedCornerShape(8.dp),
)
