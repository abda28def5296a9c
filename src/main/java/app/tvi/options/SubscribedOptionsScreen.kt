/*
 * Shows the user's subscribed options as a grid inside the navigation destination
 * "tvi_subscribed_options". SubscribedOptionsScreen gets the view model, starts the load and
 * collects its state flow. SubscribedOptionsView then draws a loading indicator, an error view
 * with retry, or the option grid, depending on that state. Retry calls the same load again. The
 * grid's column count follows the window size class, and the last item fills a whole row to show
 * unsubscribe information.
 */
package app.tvi.options

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.base.ResourceIds
import app.ui.common.Item169WithTitle
import app.ui.common.showErrorView
import app.ui.common.topBarWithActions
import app.content.LayoutType
import app.browse.ErrorMessage
import line.banner.SelectedLineBanner
import app.tvi.model.TviSubscribedOption
import app.tvi.options.SubscribedOptionsViewState.HasSubscribedOptions
import app.tvi.options.SubscribedOptionsViewState.Loading
import app.tvi.options.SubscribedOptionsViewState.NoSubscribedOption
import app.extension.SpotLayoutExtension.gridColumnCount
import app.extension.navigateIfNotCurrent
import app.core.AnalyticsEvents
import app.theme3.Spacing
import app.theme3.Gen8ThemeAccess
import gen8.compose.custom.LoadingIndicator

/**
 * Centred title text with extra top spacing, shown as the final full-width grid item.
 */
@Composable
fun UnsubscribeView() {
    Text(
        stringResource(ResourceIds.unsubscribeInfo), Modifier
            .padding(horizontal = Spacing.mediumGap)
            .padding(top = Spacing.largeSpacing, bottom = Spacing.mediumGap), style = MaterialTheme.typography.titleSmall, textAlign = TextAlign.Center
    )
}

/**
 * The route string must match the one registered in subscribedOptionsScreen, or this navigation
 * has no destination to reach.
 */
fun NavController.navigateToSubscribedOptions() {
    navigateIfNotCurrent("tvi_subscribed_options")
}

fun NavGraphBuilder.subscribedOptionsScreen(windowSizeClass: WindowSizeClass, onBackClick: () -> Unit) {
    composable("tvi_subscribed_options") {
        SubscribedOptionsScreen(windowSizeClass, onBackClick)
    }
}

/**
 * Whether a retry button appears is decided by the error message itself, not by this view.
 */
@Composable
fun NoSubscribedOptionsView(modifier: Modifier = Modifier, errorMessage: ErrorMessage, onRetryClick: () -> Unit) {
    showErrorView(errorMessage.messageId, onRetryClick, modifier, errorMessage.showRetryButton)
}

/**
 * Tiles get no progress value and a no-op click handler, so tapping an option does nothing.
 */
@Composable
fun SubscribedOptionView(option: TviSubscribedOption) {
    Item169WithTitle(
        progress = null,
        title = option.name,
        imageUrl = option.smallPicUrl,
        onClick = ::emptyClick
    )
}

private fun emptyClick() {}

@Composable
fun SubscribedOptionsScreen(windowSizeClass: WindowSizeClass, onBackClick: () -> Unit) {
    // Inside a navigation destination, viewModel() scopes the instance to that back stack entry,
    // so it survives recomposition and configuration changes.
    val subscribedOptionsViewModel: SubscribedOptionsViewModel = viewModel(factory = SubscribedOptionsViewModel.FACTORY)
    val context = LocalContext.current
    // Keyed on Unit, this runs once each time the screen enters composition, not on every
    // recomposition, so the view is tracked and loaded once per visit.
    LaunchedEffect(Unit) {
        AnalyticsEvents.trackView(context.getString(ResourceIds.subscribedOptionsScreenName))
        subscribedOptionsViewModel.loadSubscribedOptions(context)
    }
    val uiState by subscribedOptionsViewModel.stateFlow.collectAsState()
    Column {
        topBarWithActions(stringResource(ResourceIds.subscribedOptionsTitle), onBackClick, Modifier.statusBarsPadding())
        // weight(1f) gives the content all height left between the top bar and the banner, and the
        // retry lambda repeats the initial load with the same context.
        SubscribedOptionsView(
            windowSizeClass,
            uiState,
            { subscribedOptionsViewModel.loadSubscribedOptions(context) },
            Modifier.weight(1f)
        )
        SelectedLineBanner()
    }
}

@Composable
fun SubscribedOptionsView(
    windowSizeClass: WindowSizeClass,
    uiState: SubscribedOptionsViewState,
    onRetryClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    when (uiState) {
        is Loading -> LoadingIndicator(modifier = modifier)
        is NoSubscribedOption -> NoSubscribedOptionsView(modifier, uiState.errorMessage, onRetryClick)
        is HasSubscribedOptions -> {
            // Keyed on the window size class, so the count is worked out again when it changes.
            val columns by remember(windowSizeClass) { derivedStateOf { gridColumnsFor(windowSizeClass) } }
            // Theme dimensions supply both the outer padding and the gap between grid cells.
            val dimens = Gen8ThemeAccess.getDimens()
            LazyVerticalGrid(
                columns = GridCells.Fixed(count = columns),
                modifier = modifier,
                contentPadding = PaddingValues(dimens.horizontalMargin, dimens.verticalMargin),
                verticalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
                horizontalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
            ) {
                // The key joins the position and the option code, so repeated codes still give
                // unique keys, as the lazy grid requires. For example, two options with code A at
                // positions 0 and 1 get the keys 0-A and 1-A.
                items(
                    count = uiState.subscribedOptions.size,
                    key = { index ->
                        "$index-${uiState.subscribedOptions[index].code}"
                    },
                ) { index ->
                    SubscribedOptionView(uiState.subscribedOptions[index])
                }

                // Unsubscribe information spanning the whole last row
                item(span = { fullRowSpan(columns) }) { UnsubscribeView() }
            }
        }
    }
}

/**
 * A span equal to the column count fills one row. With 3 columns and 7 options, the rows hold 3, 3
 * and 1 tiles, and the unsubscribe text sits alone on a fourth row.
 */
private fun LazyGridItemSpanScope.fullRowSpan(count: Int) = GridItemSpan(count)

/**
 * The count is always taken from the 16:9 rail layout's rule for the current window size class.
 */
private fun gridColumnsFor(windowSizeClass: WindowSizeClass): Int = LayoutType.RAIL_16_9.gridColumnCount(windowSizeClass)
