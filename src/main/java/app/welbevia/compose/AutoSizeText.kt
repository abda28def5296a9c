package app.welbevia.compose

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

private val MinFontSize: TextUnit = 10.sp

/**
 * Text with auto size mechanism.
 * It retrieves initial [TextStyle.fontSize] and decrease its size as much as needed to not exceed [maxLines].
 * Font size will not exceed [maxFontSize].
 * The text is only drawn once its final font size is known.
 *
 *
 * @param modifier [Modifier]
 * @param text Text to be composed
 * @param style Provided [TextStyle]
 * @param color Color to use for text
 * @param maxLines An optional maximum number of lines for the text to span, wrapping if
 *   necessary. If the text exceeds the given number of lines, it will be truncated according to
 *   [overflow].
 * @param maxFontSize Font size will not exceed [maxFontSize]
 * @param minFontSize Minimum font size allowed
 * @param overflow How visual overflow should be handled
 * @param onLayout This callback will be called with the final [TextUnit] once the text layout no longer shrinks.
 */
@Composable
fun AutoSizeText(
    modifier: Modifier = Modifier,
    text: String,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
    maxLines: Int = 1,
    maxFontSize: TextUnit = TextUnit.Unspecified,
    minFontSize: TextUnit = MinFontSize,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    onLayout: (TextUnit) -> Unit = {},
) {
    val currentFontSize = remember {
        // The text starts at the style's size, capped by maxFontSize when one is given.
        mutableStateOf(if (maxFontSize != TextUnit.Unspecified && maxFontSize < style.fontSize) maxFontSize else style.fontSize)
    }
    // The text stays undrawn while it shrinks, so the intermediate sizes never flash on screen.
    val visible = remember { mutableStateOf(false) }

    Text(
        text = text,
        modifier = modifier.drawWithContent { if (visible.value) drawContent() },
        color = color,
        fontSize = currentFontSize.value,
        overflow = overflow,
        maxLines = maxLines,
        onTextLayout = { textLayoutResult ->
            if (minFontSize != TextUnit.Unspecified && currentFontSize.value > minFontSize && textLayoutResult.didOverflowHeight) {
                // Each shrink by 8% changes state, which triggers another layout pass until the
                // text fits. For example, 20sp becomes 18.4sp, then about 16.9sp.
                currentFontSize.value = currentFontSize.value * 0.92f
                if (currentFontSize.value < minFontSize) {
                    // Clamping to the minimum ends the loop, because the next pass fails the
                    // greater-than check and reaches the visible branch.
                    currentFontSize.value = minFontSize
                }
            } else {
                visible.value = true
                // This may run on every later layout that does not shrink, not just once.
                onLayout(currentFontSize.value)
            }
        },
        style = style,
    )
}
