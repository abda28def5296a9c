/*
 * Shows a fixed help page about casting. On entry it logs an analytics event once. It then lays
 * out a top bar, which appears only for some screen types, followed by a heading and a
 * start-aligned description, all read from string resources.
 */
package app.faq

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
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
import app.ui.common.topBarWithActions

@Composable
fun HelpCastScreen(
    screenType: TopAppBarState
) {
    val context = LocalContext.current
    // Keyed on Unit, so the log runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsEvents.logInfo(
            context.getString(ResourceIds.helpCastAnalyticsLabel)
        )
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        with(screenType) {
            // Only the WithTopAppBar variant draws a bar, and its onBackClick becomes the
            // navigation action; any other variant shows just the header and description.
            if (this is TopAppBarState.WithTopAppBar) {
                topBarWithActions(
                    title = stringResource(id = ResourceIds.helpCastTitle),
                    onNavigationIconClick = onBackClick,
                    modifier = Modifier.statusBarsPadding()
                )
            }
        }
        HelpHeader(
            title = stringResource(id = ResourceIds.helpCastHeader)
        )
        HelpDescription(
            description = stringResource(id = ResourceIds.helpCastDescription),
            justify = TextAlign.Start
        )
    }
}
