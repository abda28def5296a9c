/*
 * Shows a help screen with the counts of available and in-option channels and replay stores, plus
 * a button that refreshes the channels. The counts come from a LiveData that HomeViewModel
 * supplies and the screen observes as Compose state. While that state is null, each count section
 * shows a spinner. When a value arrives, the four count lines render. The refresh button calls the
 * view model and logs an analytics action, and the screen logs an info event once when it enters
 * composition.
 */
package app.faq

import android.content.Context
import androidx.annotation.PluralsRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.LinePlurals
import app.base.ResourceIds
import app.browse.TopAppBarState
import app.core.AnalyticsEvents
import app.theme3.Spacing
import app.ui.common.topBarWithActions

/**
 * Help screen that details channel counts and gives users the option to refresh the channels.
 */
@Composable
fun HelpChannelScreen(screenType: TopAppBarState) {
    val model = viewModel<HomeViewModel>(factory = HomeViewModel.factory)
    val context = LocalContext.current
    val isLoading = model.isFaqLoading
    // remember keeps the LiveData returned by getChannelsCountInfo across recompositions, so
    // observeAsState stays subscribed to one source instead of a new one each frame; the state
    // starts as null until the first emission.
    val channelInfo by remember { model.getChannelsCountInfo() }.observeAsState()
    // Keying on Unit runs the log once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsEvents.logInfo(context.getString(ResourceIds.helpChannelsScreenLog))
    }

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Only the WithTopAppBar variant draws a bar, and its onBackClick drives the navigation
        // icon.
        if (screenType is TopAppBarState.WithTopAppBar) {
            topBarWithActions(
                title = stringResource(ResourceIds.helpChannelsTitle),
                onNavigationIconClick = screenType.onBackClick,
                modifier = Modifier.statusBarsPadding()
            )
        }
        HelpHeader(stringResource(ResourceIds.helpChannelsHeader))
        HelpDescription(stringResource(ResourceIds.helpChannelsDescription))
        HelpHeader(stringResource(ResourceIds.helpChannelsCountHeader), style = MaterialTheme.typography.labelLarge)
        // channelInfo is a delegated property, so Kotlin cannot smart-cast it after the null
        // check, hence the !! on each read.
        if (channelInfo != null) {
            ChannelCountView(
                LinePlurals.available,
                channelInfo!!.channelsAvailableCount
            )
            ChannelCountView(LinePlurals.inOption, channelInfo!!.channelsInOptionCount)
        } else {
            CircularProgressIndicator(modifier = Modifier.padding(horizontal = Spacing.mediumGap))
        }
        HelpHeader(stringResource(ResourceIds.helpReplayCountHeader), style = MaterialTheme.typography.labelLarge)
        // The null check is repeated so the replay section shows its own spinner until data
        // arrives.
        if (channelInfo != null) {
            ChannelCountView(
                LinePlurals.available,
                channelInfo!!.replayStoresAvailableCount
            )
            ChannelCountView(LinePlurals.inOption, channelInfo!!.replayStoresInOptionCount)
        } else {
            CircularProgressIndicator(modifier = Modifier.padding(horizontal = Spacing.mediumGap))
        }
        // The button is disabled whenever isFaqLoading was true at this composition.
        HelpButton(label = stringResource(ResourceIds.helpChannelsRefreshLabel), enabled = !isLoading) {
            onRefreshClick(model, context)
        }
    }
}

@Composable
private fun ChannelCountView(@PluralsRes pluralId: Int, count: Int) {
    Text(
        pluralStringResource(pluralId, count, count),
        modifier = Modifier.padding(horizontal = Spacing.mediumGap),
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * Starts the refresh and logs the action immediately, without waiting for the refresh to finish.
 */
private fun onRefreshClick(model: HomeViewModel, context: Context) {
    model.refreshChannels()
    AnalyticsEvents.trackAction(context.getString(ResourceIds.helpChannelsRefreshLog))
}
