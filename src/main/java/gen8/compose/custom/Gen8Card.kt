/*
 * Wraps a Material 3 Card with fixed 8dp rounded corners, an optional border and a 4dp shadow that
 * the caller can switch off.
 */
package gen8.compose.custom

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

/**
 * elevated picks between a 4dp and a 0dp shadow, and stroke goes straight to the card's border, so
 * null draws no outline.
 */
@Composable
fun Gen8Card(
    modifier: Modifier = Modifier,
    colors: CardColors = CardDefaults.cardColors(),
    elevated: Boolean = true,
    stroke: BorderStroke? = null,
    content: @Composable () -> Unit
) {
    // The shadow is chained after the caller's modifier and uses the same 8dp shape as the card,
    // so its outline follows the rounded corners.
    Card(
        modifier = modifier.then(
            Modifier.shadow(
                elevation = if (elevated) 4.dp else 0.dp,
                shape = RoundedCornerShape(8.dp)
            )
        ),
        shape = RoundedCornerShape(8.dp),
        colors = colors,
        border = stroke,
    ) {
        content()
    }
}
