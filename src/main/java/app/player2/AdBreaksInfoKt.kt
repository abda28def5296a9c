/*
 * Draws a strip of yellow bars that mark where ad breaks fall within a media's total duration.
 * AdBreaksInfo keeps only BREAK_START breaks and, when any exist, passes them to a private
 * composable that measures the available width once with BoxWithConstraints. Each break then
 * becomes a 2dp bar whose horizontal offset and width are both its times divided by totalMs,
 * scaled to that width.
 */
package app.player2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.player4.AdBreak
import app.player4.AdBreakType

/**
 * Draw ad breaks information.
 * [totalMs] total duration.
 * [adBreaks] list of adbreaks information.
 */
@Composable
fun AdBreaksInfo(totalMs: Long, adBreaks: List<AdBreak>) {
    if (adBreaks.isNotEmpty()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Only breaks whose type is BREAK_START get a bar; breaks of any other type are
            // dropped before layout.
            AdBreakType(totalMs, adBreaks.filter { adBreak -> AdBreakType.BREAK_START == adBreak.type })
        }
    }
}

@Composable
private fun AdBreakType(totalMs: Long, adBreaks: List<AdBreak>) {
    BoxWithConstraints(
        modifier = Modifier
            .height(16.dp)
            .padding(top = 2.dp)
            .fillMaxSize(), contentAlignment = Alignment.CenterStart
    ) {
        for (adBreak in adBreaks) {
            // maxWidth.value is the width in dp as a plain float, so getWidth must turn it back
            // into pixels.
            AdBreakInfo(totalMs, maxWidth.value, adBreak.startTimeMs, adBreak.endTimeMs)
        }
    }
}

@Composable
private fun AdBreakInfo(totalMs: Long, maxWidth: Float, startMs: Long, endMs: Long) {
    // For totalMs 60000, startMs 15000 and endMs 30000 on a 300dp strip, the bar is offset by 75dp
    // and fills a 0.25 fraction of the width, which is 75dp.
    val mod = Modifier
        .offset { getWidth(startMs, totalMs.toFloat(), maxWidth) }
        .fillMaxWidth((endMs - startMs).div(totalMs.toFloat()))
        .height((2.dp))
    Box(
        modifier = mod
            .background(Color.Yellow)
            .border(0.2f.dp, Color.Yellow),
    )
}

private fun Density.getWidth(startMs: Long, totalMs: Float, maxWidth: Float): IntOffset {
    // The Density receiver supplies toPx for the dp conversion, and toInt truncates, so the pixel
    // offset rounds toward zero.
    return IntOffset((startMs / totalMs * maxWidth.dp.toPx()).toInt(), 0)
}
