/*
 * Draws the search tab from SearchViewModel state: the query, the suggestion list, and whether a
 * paged result flow exists. While getFlow() returns null, the suggestions fill the screen. The
 * keyboard's search action or a tapped suggestion calls startPagedSearch. After that, the flow is
 * collected as lazy paging items, and the loading, error, empty or grid view is chosen from the
 * refresh state and the item count. SearchSuggestions holds no state and hands each tap back as
 * the entry's text.
 */
package search2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import app.content.LayoutType
import app.core.AnalyticsEvents
import app.extension.SpotLayoutExtension.gridColumnCount
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import app.ui.common.EmptyView
import app.ui.common.showErrorView
import app.ui.common.showGridItem
import app.ui.common.topBarTitle
import com.dalrera.android.tv.gen8.model.Content
import com.welvelia.android.gen8.sfr.R
import gen8.compose.custom.LoadingIndicator

/**
 * The search tab: a text field, the recent searches (empty text) or suggestions (three letters
 * and more) of [SearchViewModel], and, once a text is submitted, the catalogue's results page by
 * page in a grid. A result opens through [onContentClick].
 */
@Composable
fun SearchScreen(
    windowSizeClass: WindowSizeClass,
    onContentClick: (ContentReactiveMediaWrapper<Content>) -> Unit,
) {
    // The model is scoped to the nearest ViewModelStoreOwner, so the query and results outlive
    // recompositions and configuration changes.
    val viewModel: SearchViewModel = viewModel(factory = SearchViewModel.factory)
    val context = LocalContext.current

    // Keyed on Unit, this runs once each time the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsEvents.trackView(context.getString(R.string.search_tracking_screen))
        // The recent searches of an empty text, or the suggestions of the text kept by the model.
        viewModel.search()
    }

    Column(modifier = Modifier.fillMaxSize()) {
        topBarTitle(stringResource(R.string.nav_search), modifier = Modifier.statusBarsPadding())
        // The field is controlled: its value is read back from the model, so typed text shows only
        // once updateQuery has changed query.
        OutlinedTextField(
            value = viewModel.query,
            onValueChange = { viewModel.updateQuery(it) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Gen8ThemeAccess.dimens.horizontalMargin)
                .testTag("search_input"),
            placeholder = { Text(stringResource(R.string.search_placeholder)) },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            trailingIcon = {
                if (!viewModel.isQueryEmpty()) {
                    // The button is shown only for a non-empty query; the whole reset is left to
                    // clear().
                    IconButton(onClick = { viewModel.clear() }) {
                        Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.search_clear))
                    }
                }
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                if (!viewModel.isQueryEmpty()) viewModel.startPagedSearch(viewModel.query)
            }),
        )

        // While this is null, the suggestions take the screen; once the model returns a flow,
        // results replace them.
        val results = viewModel.getFlow()
        if (results == null) {
            SearchSuggestions(
                suggestions = viewModel.getSuggestions(),
                onSuggestionClick = { viewModel.startPagedSearch(it) },
                onRemoveClick = { viewModel.loadTitle(it) },
            )
        } else {
            // Collection is tied to the flow instance, so a different flow from a new search
            // starts a fresh paging collection.
            val items = remember(results) { results }.collectAsLazyPagingItems()
            val refresh = items.loadState.refresh
            // The full-screen states apply only while no item is loaded. For example, a refresh
            // error with 12 items already loaded still shows the grid.
            when {
                refresh is LoadState.Loading && items.itemCount == 0 -> LoadingIndicator()
                // Retry re-runs the failed paging load.
                refresh is LoadState.Error && items.itemCount == 0 -> showErrorView(
                    messageResId = R.string.search_error,
                    onRetryClick = { items.retry() },
                )
                // A finished refresh with zero items is the no-results case.
                refresh is LoadState.NotLoading && items.itemCount == 0 -> EmptyView(R.string.search_no_results)
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(LayoutType.RAIL_2_3.gridColumnCount(windowSizeClass)),
                    modifier = Modifier.fillMaxSize().testTag("search_results"),
                    contentPadding = PaddingValues(
                        horizontal = Gen8ThemeAccess.dimens.horizontalMargin,
                        vertical = Gen8ThemeAccess.dimens.verticalMargin,
                    ),
                    horizontalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.dimens.itemSpacing),
                    verticalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.dimens.itemSpacing),
                ) {
                    // peek reads the id without counting as an access, so building keys loads no
                    // page. The index keeps keys unique if an id repeats, and an unloaded
                    // placeholder gets an empty id part.
                    items(count = items.itemCount, key = { index -> "$index-${items.peek(index)?.id ?: ""}" }) { index ->
                        val content = items[index] ?: return@items
                        // Only loaded items get here, since a null placeholder returns early. The
                        // card uses the same 2:3 rail layout whose column count is set by the
                        // window size class.
                        showGridItem(content, LayoutType.RAIL_2_3, onContentClick)
                    }
                }
            }
        }
    }
}

/**
 * The recent searches (each can be removed) or the suggestions of the text typed; a tap searches
 * that text.
 */
@Composable
private fun SearchSuggestions(
    suggestions: SearchViewModel.SearchSuggestions,
    onSuggestionClick: (String) -> Unit,
    onRemoveClick: (String) -> Unit,
) {
    // An empty list draws nothing, not even the title.
    if (suggestions.suggestions.isEmpty()) return
    LazyColumn(modifier = Modifier.fillMaxSize().testTag("search_suggestions")) {
        // The header switches between the history and suggestions titles on fromHistory.
        item {
            Text(
                text = stringResource(if (suggestions.fromHistory) R.string.search_history_title else R.string.search_suggestions_title),
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(horizontal = Gen8ThemeAccess.dimens.horizontalMargin, vertical = Spacing.smallGap),
            )
        }
        // Rows are keyed by position only. Each entry becomes text through toString(), and both
        // callbacks receive that text.
        items(suggestions.suggestions.size) { index ->
            val text = suggestions.suggestions[index].toString()
            // clickable comes before padding, so the touch area includes the padding.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onSuggestionClick(text) }
                    .padding(horizontal = Gen8ThemeAccess.dimens.horizontalMargin, vertical = Spacing.smallGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text the width left beside the remove button.
                Text(text = text, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                // Only history entries can be removed; SearchScreen passes the text to loadTitle.
                if (suggestions.fromHistory) {
                    IconButton(onClick = { onRemoveClick(text) }) {
                        Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.search_remove_history))
                    }
                }
            }
        }
    }
}
