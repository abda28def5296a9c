/*
 * Shows one help entry by its key. On first composition it logs a view event and asks the view
 * model to load that entry's details. It then redraws from the view model's state: a loading
 * indicator while idle, a list of the entry's parts once loaded, or a network error message. An
 * optional top bar sits above the content. Button parts hand their URL to the caller's callback.
 */
package app.faq

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.ResourceIds
import app.browse.TopAppBarState
import app.core.AnalyticsEvents
import app.core.NetworkUtils
import app.theme3.Spacing
import app.ui.common.topBarWithActions
import com.dalrera.android.tv.faq.model.FaqDetails
import com.dalrera.android.tv.faq.model.FaqEntry
import gen8.compose.custom.LoadingIndicator

@Composable
fun HelpEntryScreen(key: String, screenType: TopAppBarState, onButtonClick: (String) -> Unit) {
    val context = LocalContext.current
    // The factory builds the view model, and later recompositions get the same instance back.
    val homeViewModel: HomeViewModel = viewModel(factory = HomeViewModel.factory)

    // With a Unit key this runs only when the screen enters composition, so a later change of key
    // alone does not log or load again.
    LaunchedEffect(Unit) {
        AnalyticsEvents.trackView(context.getString(ResourceIds.helpEntryTrackingLabel), key)
        homeViewModel.loadFaqDetails(key)
    }

    // Each new state from the view model triggers a recomposition of the branch below.
    val faqState by homeViewModel.faqUiState.collectAsState()

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The bar is drawn only for this state. Status bar padding keeps it out from under the
        // system status bar.
        if (screenType is TopAppBarState.WithTopAppBar) {
            val title = stringResource(ResourceIds.helpTitle)
            val onBackClick = screenType.onBackClick
            val modifier = Modifier.statusBarsPadding()
            topBarWithActions(
                title = title,
                onNavigationIconClick = onBackClick,
                modifier = modifier
            )
        }


        // The delegated state is copied into a local value so that the branches can smart-cast it.
        when (val currentState = faqState) {
            is FaqEntryUiState.Idle -> {
                LoadingIndicator()
            }

            is FaqEntryUiState.Entry -> {
                val entry = currentState.entry
                LazyColumn(
                    contentPadding = PaddingValues(vertical = Spacing.smallGap),
                ) {
                    // The lazy list scope is passed in explicitly so the helper can add items to
                    // it.
                    buildDetailsItems(entry, onButtonClick, this)
                }
            }

            is FaqEntryUiState.Error -> {
                // The helper picks which string resource to show, with the generic network error
                // id passed in.
                val genericNetworkMessageId = NetworkUtils.selectMessageRes(context, ResourceIds.genericNetworkError)
                Box(
                    modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart
                ) {
                    // Align.Center on the text overrides the box's TopStart alignment, so the
                    // message sits in the middle of the screen.
                    Text(
                        text = stringResource(genericNetworkMessageId),
                        modifier = Modifier.align(Alignment.Center).padding(Spacing.mediumGap),
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

    }
}

private fun buildDetailsItems(
    entry: FaqEntry.FaqDetailsEntry,
    onButtonClick: (String) -> Unit,
    scope: LazyListScope
) {
    val items = entry.details

    with(scope) {
        // Items are keyed by position with no content type. Each index maps to one part, which is
        // drawn as a header, a button or a description by its subtype.
        items(items.size, key = null, contentType = { null }) { index ->
            when (val item = items[index]) {
                is FaqDetails.FaqDetailsTitle -> {
                    HelpHeader(item.text)
                }
                is FaqDetails.FaqDetailsButton -> {
                    // A click passes the part's URL to the screen's callback.
                    HelpButton(
                        label = item.text,
                        onClick = {
                            onButtonClick(item.url)
                        })
                }

                is FaqDetails.FaqDetailsDescription -> {
                    val text = item.text
                    HelpDescription(text)
                }
            }
        }
    }
}
