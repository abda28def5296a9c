/*
 * Renders the programme guide help screen: an optional top bar, a header, a description, the view
 * model's current time title and a refresh button. Pressing the button asks HomeViewModel to
 * refresh the guide and tracks the action in analytics.
 */
package app.faq

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.ResourceIds
import app.browse.TopAppBarState
import app.core.AnalyticsEvents
import app.ui.common.topBarWithActions

/**
 * Help screen for EPG
 */
@Composable
fun HelpEpgScreen(
    screenType: TopAppBarState
) {
    val viewModel: HomeViewModel = viewModel(factory = HomeViewModel.factory)
    val ctx = LocalContext.current

    // Keyed on Unit, so the info message is logged once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        val msg = ctx.getString(ResourceIds.helpEpgScreenLabel)
        AnalyticsEvents.logInfo(msg)
    }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only WithTopAppBar draws a bar; any other state shows the content without one.
        when (screenType) {
            is TopAppBarState.WithTopAppBar -> topBarWithActions(
                stringResource(ResourceIds.helpEpgTitle),
                screenType.onBackClick,
                modifier = Modifier.statusBarsPadding()
            )
            else -> { /*no top app bar*/
            }
        }

        HelpHeader(stringResource(ResourceIds.helpEpgHeader))
        HelpDescription(stringResource(ResourceIds.helpEpgDescription))
        val currentDate by viewModel.currentTimeTitle.observeAsState()
        // An empty title is treated like null, so a title of "" shows the fallback date text.
        HelpDescription(currentDate?.takeIf { it.isNotEmpty() } ?: stringResource(ResourceIds.helpEpgDateFallback))
        // The button is enabled only while isEpgLoading is false.
        HelpButton(stringResource(ResourceIds.helpEpgRefreshButton), !viewModel.isEpgLoading) {
            viewModel.refreshEpg()
            AnalyticsEvents.trackAction(ctx.getString(ResourceIds.helpEpgRefreshLabel))
        }
    }
}
