/*
 * Renders every content of one store category as a paged grid under a top bar. On first
 * composition it asks StoreCategoryViewModel to load the store, whose name and layout come back as
 * Compose state and drive the title, the column count and the item style. Grid items come from a
 * remembered paging flow collected into LazyPagingItems. The grid emits, in order, a full-width
 * header while the first page loads, one cell per loaded item, and a full-width footer while the
 * next page is appended.
 */
package app.store.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import app.base.ResourceIds
import app.content.LayoutType
import app.core.AnalyticsEvents
import app.extension.SpotLayoutExtension.getGridVerticalArrangement
import app.extension.SpotLayoutExtension.gridColumnCount
import app.theme3.Gen8ThemeAccess
import app.ui.common.showGridItem
import app.ui.common.topBarWithActions
import com.dalrera.android.tv.gen8.model.Content

/**
 * G4: Category Contents (tous les contenus d'une catégorie)
 */
@Composable
fun StoreCategoryContentsScreen(
    windowSizeClass: WindowSizeClass,
    title: String?,
    storeId: String,
    categoryId: String,
    onContentClick: (Content) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The factory takes the store API from the application, and the ViewModel is scoped to the
    // current owner, so it keeps its state across recompositions.
    val viewModel: StoreCategoryViewModel = viewModel(factory = StoreCategoryViewModel.factory)
    val context = LocalContext.current

    // Keyed on Unit, this runs once when the screen enters composition, not again on
    // recomposition, so the store load and the analytics log fire together only once.
    LaunchedEffect(Unit) {
        viewModel.loadStore(storeId)
        AnalyticsEvents.logInfo(context.getString(ResourceIds.G4))
    }

    val storeName = viewModel.storeName

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null title falls back to storeName, which changes when loadStore finishes and then
        // recomposes the bar.
        topBarWithActions(
            title = title ?: storeName,
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding()
        )

        // Remembering the flow keeps one Pager per category; building it on each recomposition
        // would restart paging from the first page and drop the items already loaded.
        val pagingFlow = remember(viewModel, categoryId) { viewModel.getContentFlow(categoryId) }
        val lazyPagingItems = pagingFlow.collectAsLazyPagingItems()
        val layoutType = viewModel.layout

        val horizontalSpacing = Gen8ThemeAccess.getDimens().itemSpacing
        val verticalSpacing = layoutType.getGridVerticalArrangement()
        // The column count is recomputed only when the layout or window size class changes, for
        // example when loadStore replaces the default layout.
        val columnCount by remember(layoutType, windowSizeClass) {
            derivedStateOf {
                layoutType.gridColumnCount(
                    windowSizeClass
                )
            }
        }

        val paddingValues = PaddingValues(
            horizontal = Gen8ThemeAccess.getDimens().horizontalMargin,
            vertical = Gen8ThemeAccess.getDimens().verticalMargin
        )

        LazyVerticalGrid(
            columns = GridCells.Fixed(columnCount),
            contentPadding = paddingValues,
            horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
            verticalArrangement = Arrangement.spacedBy(verticalSpacing),
            modifier = modifier
        ) {
            loadStateItemHeader(lazyPagingItems, columnCount)

            storeContentsItems(
                lazyPagingItems = lazyPagingItems,
                layoutType = layoutType,
                onItemClick = onContentClick
            )

            loadStateItemFooter(lazyPagingItems, columnCount)
        }
    }
}

/**
 * Header item, shown while the first page is loading
 */
private fun LazyGridScope.loadStateItemHeader(
    lazyPagingItems: LazyPagingItems<Content>,
    columnCount: Int
) {
    // The header spans all columnCount columns, so it fills a whole row above the first item.
    if (lazyPagingItems.loadState.refresh == LoadState.Loading) {
        item(span = { GridItemSpan(columnCount) }) {
        }
    }
}

/**
 * Content items
 */
private fun LazyGridScope.storeContentsItems(
    lazyPagingItems: LazyPagingItems<Content>,
    layoutType: LayoutType,
    onItemClick: (Content) -> Unit
) = items(
    count = lazyPagingItems.itemCount,
    key = { index -> "$index-${lazyPagingItems.peek(index)?.id ?: ""}" },
) { index ->
    val item = lazyPagingItems[index] ?: return@items
    // The lambda is remembered per item and callback, so showGridItem gets the same instance
    // across recompositions until either of them changes.
    val onCardClick: (Content) -> Unit = remember(onItemClick, item) {
        {
            onItemClick(item)
        }
    }
    // Reached only for non-null items; reading through lazyPagingItems[index], unlike the peek
    // used for keys, is what lets paging request further pages.
    showGridItem(item, layoutType, onCardClick)
}

/**
 * Footer item
 */
private fun LazyGridScope.loadStateItemFooter(
    lazyPagingItems: LazyPagingItems<Content>,
    columnCount: Int
) {
    // Only an append in progress adds a full-width footer after the last item; a finished or
    // failed append adds nothing.
    when (lazyPagingItems.loadState.append) {
        is LoadState.Loading -> {
            item(
                span = { GridItemSpan(columnCount) }
            ) {
            }
        }

        else -> {
            // No footer
        }
    }
}
