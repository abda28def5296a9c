/*
 * Shows a help screen that explains reporting and offers a full-width button, which hands each tap
 * to the caller's onReportClick. On first composition it logs one info analytics event. The top
 * bar with a back action appears only when screenType is WithTopAppBar; otherwise the description
 * and button sit alone at the top of the column.
 */
package app.help

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.base.ResourceIds
import app.browse.TopAppBarState
import app.core.AnalyticsEvents
import app.theme3.Spacing
import app.ui.common.topBarWithActions
import gen8.compose.custom.Gen8Button

@Composable
fun HelpReportScreen(
    screenType: TopAppBarState,
    onReportClick: () -> Unit
) {
    val context = LocalContext.current
    // Keyed on Unit, so the event is logged once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsEvents.logInfo(context.getString(ResourceIds.helpReportTag))
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The type check smart-casts screenType so its onBackClick can be passed to the bar; any
        // other state gets no bar.
        if (screenType is TopAppBarState.WithTopAppBar)
            topBarWithActions(
                title = stringResource(ResourceIds.helpReportTitle),
                onNavigationIconClick = screenType.onBackClick,
                modifier = Modifier
                    .statusBarsPadding()
            )

        Text(
            text = stringResource(ResourceIds.helpReportDescription),
            modifier = Modifier.padding(Spacing.mediumGap),
            textAlign = TextAlign.Justify,
            style = MaterialTheme.typography.bodyMedium
        )
        // The button label reuses the title string rather than a separate resource.
        Gen8Button(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Spacing.mediumGap),
            onClick = onReportClick,
            text = stringResource(ResourceIds.helpReportTitle)
        )
    }
}
