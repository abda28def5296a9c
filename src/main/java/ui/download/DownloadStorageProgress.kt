/*
 * Draws a 4 dp storage bar in three segments: used space, space taken by the app, and a faint
 * brand-coloured remainder.
 */
package ui.download

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ralreza.AppRalreZa
import app.theme3.Gen8ThemeAccess

/**
 * usedSpacePercent and appSpacePercent are applied as width fractions, so 0.3 fills 30% of the
 * width that Row offers that box, which is the space the earlier children leave.
 */
@Composable
fun DownloadStorageProgress(appRalreZa: AppRalreZa, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.height(4.dp).fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Box(Modifier.fillMaxHeight().fillMaxWidth(appRalreZa.usedSpacePercent.toFloat()).background(MaterialTheme.colorScheme.tertiary))
        Box(Modifier.fillMaxHeight().fillMaxWidth(appRalreZa.appSpacePercent.toFloat()).background(Gen8ThemeAccess.getColors().brand))
        // Fills whatever width the first two segments leave, at 20% opacity of the brand colour.
        Box(Modifier.fillMaxHeight().fillMaxWidth().background(Gen8ThemeAccess.getColors().brand.copy(alpha = 0.2f)))
    }
}
