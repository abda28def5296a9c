/*
 * Wraps caller content in a vertically scrollable column and draws a thin scrollbar thumb beside
 * it that follows the scroll position. A Row gives the column all leftover width through
 * weight(1f), and a 2dp Canvas sits at its right edge. The Canvas exists only while the content
 * overflows. drawScrollbar turns the scroll fraction into a vertical offset for a thumb that is
 * always a fifth of the track height.
 */
package app.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

@Composable
fun ColumnWithScrollbar(content: @Composable () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start, // Align items to the left
            verticalAlignment = Alignment.Top // Align items to the top
        ) {
            // One ScrollState is shared: the column's verticalScroll writes it, and the Canvas
            // reads it to place the thumb.
            val scrollState = rememberScrollState()
            Column(
                modifier = Modifier.verticalScroll(scrollState).weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                content()
            }
            // maxValue is 0 when the content fits, so no scrollbar is drawn; this also keeps
            // drawScrollbar from dividing by zero.
            if (scrollState.maxValue > 0) {
                val color = MaterialTheme.colorScheme.primary
                // drawRect works in pixels, so the 2.dp Canvas width is converted here to make the
                // thumb fill it exactly.
                val scrollbarWidth = with(LocalDensity.current) { 2.dp.toPx() }
                Canvas(
                    modifier = Modifier.fillMaxHeight()
                        .padding(end = 4.dp)
                        .width(2.dp)
                ) {
                    drawScrollbar(scrollState, scrollbarWidth, color)
                }
            }
        }
    }
}

// Extension function to draw the scrollbar
private fun DrawScope.drawScrollbar(
    scrollState: ScrollState,
    scrollbarWidth: Float,
    color: Color
) {
    // The thumb length is fixed at 20% of the track and does not reflect how long the content is.
    val scrollbarHeight = size.height * 0.2f
    val maxScrollValue = scrollState.maxValue
    val currentScrollValue = scrollState.value
    val ySpace = size.height - scrollbarHeight
    val scrollPortion = currentScrollValue.toFloat() / maxScrollValue
    // With a 500px track the thumb is 100px and ySpace is 400; at value 150 of max 300 the portion
    // is 0.5, giving yOffset 200.
    val yOffset = ySpace * scrollPortion

    drawRect(
        color = color,
        topLeft = Offset(0f, yOffset),
        size = Size(width = scrollbarWidth, height = scrollbarHeight)
    )
}
