/*
 * Renders a store screen as a vertical feed of horizontal content rails. StoreScreen gets a
 * StoreViewModel, logs a view event and asks it to select the store once, then collects its state.
 * From that state it shows a loading indicator, an error view with a retry button, or
 * categoryFeedView. categoryFeedView places one categoryRailView per category in a LazyColumn, and
 * each rail fills a LazyRow through addRailItems. The available width goes from BoxWithConstraints
 * down as a Float, and the store extensions turn it back into Dp to size items and choose the
 * placeholder count.
 */
package app.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import app.content.TitledItem
import app.browse.CategoryWithContents
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store
import app.ui.common.RailHeaderView
import app.ui.common.RailItemView
import app.ui.common.RailShowMoreView
import app.ui.common.showErrorView
import app.ui.common.topBarWithActions
import gen8.compose.custom.LoadingIndicator
import resources.R
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.extension.StoreExtension.computeItemCount
import app.extension.StoreExtension.computeItemHeight
import app.extension.StoreExtension.computeItemWidth
import app.extension.StoreExtension.railType
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import app.core.AnalyticsEvents
import app.core.FakeItemFactory

@Composable
fun categoryFeedView(
    modifier: Modifier = Modifier,
    state: LazyListState,
    store: Store?,
    categories: List<CategoryWithContents>,
    itemWidth: Float,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (Store?, TitledItem) -> Unit,
) {
    // The list state comes from StoreScreen's rememberLazyListState, so the scroll position is
    // kept across recompositions of this feed.
    LazyColumn(
        modifier = modifier,
        state = state,
        contentPadding = PaddingValues(bottom = Spacing.mediumGap)
    ) {
        addCategoryItems(
            categories = categories,
            store,
            onContentClick,
            onShowMoreClick,
            itemWidth = itemWidth,
        )
    }
}

private fun LazyListScope.addCategoryItems(
    categories: List<CategoryWithContents>,
    store: Store?,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (Store?, TitledItem) -> Unit,
    itemWidth: Float,
) {
    // contentType returns null for every index, so all rails count as one type for reuse. No key
    // is given, so rails are identified by position.
    items(
        count = categories.size,
        contentType = { _ -> null }) { index ->
        categoryRailView(
            store = store,
            category = categories[index],
            onContentClick = onContentClick,
            onShowMoreClick = onShowMoreClick,
            itemWidth = itemWidth
        )
    }
}

@Composable
fun categoryRailView(
    modifier: Modifier = Modifier,
    store: Store?,
    category: CategoryWithContents,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (Store?, TitledItem) -> Unit,
    itemWidth: Float,
) {
    // While a category loads, placeholders stand in for its contents. Their count comes from the
    // store and the available width, so the rail keeps roughly the shape of the loaded rail.
    val contents = if (category.isLoading) {
        FakeItemFactory.createFakeItems(
            store.computeItemCount(itemWidth.dp)
        ) as List<Content>
    } else {
        category.contents
    }
    // When a finished category has no contents, or the placeholder count is zero, nothing is drawn
    // for it, not even its header.
    if (contents.isNotEmpty()) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header always receives this handler, and the guard makes it do nothing when
            // show-more is disabled for the category.
            val onClickShowMore = {
                if (category.showMoreEnabled) {
                    onShowMoreClick(store, category.category)
                }
            }
            RailHeaderView(
                category.category.title,
                category.isLoading,
                category.showMoreEnabled,
                onClickShowMore
            )
            // This Dp value shadows the Float parameter. It is the width of one item, computed
            // from the full available width, and every call below uses it.
            val itemWidth = store.computeItemWidth(itemWidth.dp)
            LazyRow(
                contentPadding = PaddingValues(
                    horizontal = Gen8ThemeAccess.dimens.horizontalMargin
                ),
                horizontalArrangement = Arrangement.spacedBy(Spacing.smallPadding),
            ) {
                addRailItems(
                    contents,
                    category,
                    store,
                    itemWidth,
                    onContentClick,
                    modifier,
                    onShowMoreClick
                )
            }
            // Leaves a fixed gap below each rail, inside the rail's Column, so rails stay evenly
            // spaced in the feed.
            Spacer(modifier = Modifier.height(Spacing.mediumGap))
        }
    }
}

private fun LazyListScope.addRailItems(
    contents: List<Content>,
    category: CategoryWithContents,
    store: Store?,
    itemWidth: Dp,
    onContentClick: (Content) -> Unit,
    modifier: Modifier,
    onShowMoreClick: (Store?, TitledItem) -> Unit,
) {
    // One RailItemView per content. The loading flag is passed along so placeholder items can be
    // drawn differently from real ones.
    items(
        count = contents.size,
        contentType = { _ -> null }
    ) { index ->
        val content = contents[index]
        RailItemView(
            content,
            store.railType(),
            width = itemWidth,
            category.isLoading,
            onContentClick = { onContentClick(content) }
        )
    }
    // The show-more tile is appended only when enabled. Its height comes from the same item width
    // as the items, so it lines up with them in the row.
    if (category.showMoreEnabled) {
        item {
            RailShowMoreView(
                modifier = modifier
                    .height(store.computeItemHeight(itemWidth)),
                onClick = { onShowMoreClick(store, category.category) },
            )
        }
    }
}

@Composable
fun StoreScreen(
    title: String,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (Store?, TitledItem) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    storeId: String? = null,
    storeSlug: String? = null
) {
    val viewModel = viewModel<StoreViewModel>(factory = StoreViewModel.FACTORY)
    val state = rememberLazyListState()

    val context = LocalContext.current
    // With Unit as its key, this effect runs once when the screen enters composition. Later
    // changes to storeId or storeSlug do not run it again.
    LaunchedEffect(Unit) {
        AnalyticsEvents.trackView(context.getString(R.string.tag_store_screen), storeId)
        viewModel.selectStore(null, storeId, storeSlug)
    }

    // Each new state emitted by the view model recomposes the screen through this delegated value.
    val uiState by viewModel.state.collectAsState()

    Column(modifier = modifier) {
        // Shows the title passed in until the loaded store provides its own name.
        val viewTitle = uiState.store?.name ?: title

        topBarWithActions(
            title = viewTitle,
            onNavigationIconClick = onBackClick,
            // add padding to take into account status bar
            modifier = Modifier.statusBarsPadding(),
        )
        // BoxWithConstraints exposes maxWidth, which below sets the size of every rail item.
        BoxWithConstraints(modifier = Modifier.fillMaxHeight()) {
            // The loading check comes before the when, so a loading state shows only the
            // indicator, whichever subtype it is.
            if (uiState.isLoading) {
                LoadingIndicator()
            } else {
                // uiState is a delegated property, so the branches cast it explicitly
                when (uiState) {
                    is StoreCategoriesState.NoCategory -> {
                        val message = (uiState as StoreCategoriesState.NoCategory).errorMessage.messageId
                        val showButton = (uiState as StoreCategoriesState.NoCategory).errorMessage.showRetryButton
                        // Retry calls loadDefaults rather than repeating the selectStore call from
                        // the launch effect.
                        showErrorView(
                            messageResId = message,
                            onRetryClick = { viewModel.loadDefaults() },
                            showRetryButton = showButton
                        )
                    }

                    is StoreCategoriesState.HasCategories -> {
                        // maxWidth.value drops the Dp unit. For example, 411.dp becomes 411f here
                        // and is turned back into 411.dp inside categoryRailView.
                        categoryFeedView(
                            state = state,
                            store = uiState.store,
                            categories = (uiState as StoreCategoriesState.HasCategories).categories,
                            itemWidth = maxWidth.value,
                            onContentClick = onContentClick,
                            onShowMoreClick = onShowMoreClick
                        )
                    }
                }
            }
        }
    }
}
