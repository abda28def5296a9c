/*
 * Shows a paged grid of purchased content between a top bar and a banner. PurchasesScreen collects
 * the view model's paging flow and picks a loading, error, empty or grid view from the refresh
 * load state and the item count. The grid body is built by buildGrid, which places one cell per
 * loaded item between rows for the prepend and append load states. Each cell is drawn by
 * showPurchaseItem, which overlays the store logo, found through the view model, on the content
 * poster. Title line counts from text layout are written into a per-card int state through
 * setLineCount.
 */
package app.animation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import app.base.Drawables
import app.base.ResourceIds
import app.browse.ImageFormat
import app.browse.TileSize
import app.content.LayoutType
import app.core.AnalyticsEvents
import app.extension.GridSpans.addLoadStateItem
import app.extension.ImageUtils
import app.extension.SpotLayoutExtension.gridColumnCount
import app.extension.StoreExtension.getStoreImageUrl
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import app.ui.common.EmptyView
import app.ui.common.showErrorView
import app.ui.common.topBarWithActions
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store
import gen8.compose.custom.Gen8Card
import gen8.compose.custom.LoadingIndicator
import line.banner.SelectedLineBanner

/**
 * Writes the count into the Compose int state, so any composable reading it is recomposed when the
 * value changes.
 */
private fun setLineCountValue(lineCount: MutableIntState, count: Int) {
    lineCount.intValue = count
}

/**
 * Asks the paging source to retry the load that failed; the error view's retry button calls this.
 */
private fun retryItems(items: LazyPagingItems<Content>) {
    items.retry()
}

/**
 * The count depends on the layout type and the window size class; the screen fixes the layout to
 * RAIL_2_3, so only the window size varies it.
 */
private fun columnCount(layoutType: LayoutType, windowSizeClass: WindowSizeClass): Int {
    return layoutType.gridColumnCount(windowSizeClass)
}

private fun columnCountValue(state: State<Int>): Int = state.value

/**
 * Fills the grid in a fixed order: the prepend load-state row, then the items, then the append
 * load-state row, so loading or error rows appear above and below the content.
 */
private fun buildGrid(
    items: LazyPagingItems<Content>,
    columns: State<Int>,
    viewModel: PurchasesViewModel,
    onContentClick: (Content) -> Unit,
    gridScope: androidx.compose.foundation.lazy.grid.LazyGridScope
) {
    // Spans the full column count so the load-state row takes a whole grid line rather than one
    // cell.
    gridScope.addLoadStateItem(
        spanCount = columnCountValue(columns),
        state = items.loadState.prepend
    )

    // Keys combine the index with the peeked id, so they stay unique even if two items share an id
    // or an item is not loaded yet; index 3 with id "abc" gives "3-abc", and an unloaded slot
    // gives "3-".
    gridScope.items(
        count = items.itemCount,
        key = { index ->
            "$index-${items.peek(index)?.id.orEmpty()}"
        }
    ) { index ->
        val content = items[index]
        // Placeholder slots render nothing until their item arrives.
        if (content != null) {
            // The store may be null; showPurchaseItem then shows no logo description.
            val store = viewModel.findStore(content.storeId)
            showPurchaseItem(content, store) {
                onContentClick(content)
            }
        }
    }

    gridScope.addLoadStateItem(
        spanCount = columnCountValue(columns),
        state = items.loadState.append
    )
}

@Composable
fun PurchasesScreen(
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
    onContentClick: (Content) -> Unit
) {
    // The factory builds the view model, which is scoped to the current owner and so survives
    // recomposition.
    val viewModel: PurchasesViewModel = viewModel(factory = PurchasesViewModel.FACTORY)
    val context = LocalContext.current
    val gridState = rememberLazyGridState()
    val layoutType = LayoutType.RAIL_2_3
    val items: LazyPagingItems<Content> = viewModel.pagingData.collectAsLazyPagingItems()

    // Keyed on Unit, so the screen label is logged once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsEvents.logInfo(context.getString(ResourceIds.purchasesScreenLabel))
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        topBarWithActions(
            title = stringResource(id = ResourceIds.purchasesTitle),
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding()
        )

        // Branch order matters: a refresh in progress shows the spinner even if items are already
        // loaded. With no items, a refresh error shows the retry view; any other state with zero
        // items shows the empty view.
        when {
            items.loadState.refresh == LoadState.Loading -> {
                LoadingIndicator(
                    modifier = Modifier.weight(1f)
                )
            }

            items.itemCount == 0 -> {
                if (items.loadState.refresh is LoadState.Error) {
                    showErrorView(
                        messageResId = ResourceIds.loadingErrorMessage,
                        onRetryClick = { retryItems(items) },
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    EmptyView(
                        messageRes = ResourceIds.purchasesEmptyMessage,
                        iconRes = Drawables.emptyPurchasesImage,
                        modifier = Modifier.weight(1f)
                    )
                }
            }

            else -> {
                // Remembered per window size class, so rotating or resizing to a new class
                // recomputes the column count; otherwise the cached value is reused.
                val columns = remember(windowSizeClass) {
                    derivedStateOf {
                        columnCount(layoutType, windowSizeClass)
                    }
                }

                val dimens = Gen8ThemeAccess.dimens

                // Weight 1 gives the grid all height left between the top bar and the banner; the
                // other branches use the same weight.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columnCountValue(columns)),
                    modifier = Modifier.weight(1f),
                    state = gridState,
                    contentPadding = PaddingValues(
                        horizontal = dimens.horizontalMargin,
                        vertical = Spacing.mediumGap
                    ),
                    verticalArrangement = Arrangement.spacedBy(Spacing.smallPadding),
                    horizontalArrangement = Arrangement.spacedBy(Spacing.smallPadding)
                ) {
                    buildGrid(
                        items = items,
                        columns = columns,
                        viewModel = viewModel,
                        onContentClick = onContentClick,
                        gridScope = this
                    )
                }
            }
        }

        // Placed after the when block, so the banner shows below every state, loading, error,
        // empty or grid.
        SelectedLineBanner()
    }
}

/**
 * Draws one card: a cropped 2:3 poster, a gradient strip across its top holding the store logo,
 * and a two-line title; the whole column is clickable.
 */
@Composable
private fun showPurchaseItem(
    content: Content,
    store: Store?,
    onContentClick: (Content) -> Unit
) {
    val context = LocalContext.current
    // Remembered per card, holding the title's last reported line count.
    val lineCount = remember { mutableIntStateOf(0) }

    Gen8Card {
        Column(
            modifier = Modifier.clickable { onContentClick(content) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(
                            ImageUtils.getImageUrl(
                                content.images,
                                context,
                                ImageFormat.FORMAT_2_3,
                                TileSize.SMALL
                            )
                        )
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .aspectRatio(0.67f),
                    contentScale = ContentScale.Crop
                )

                // A 45 dp strip fades from black at the top to transparent, laid over the poster's
                // top edge behind the store logo.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(45.dp)
                        .align(Alignment.TopCenter)
                        .background(
                            Brush.verticalGradient(
                                listOf(Color.Black, Color.Transparent)
                            )
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(store?.let { it.getStoreImageUrl(context) })
                            .build(),
                        contentDescription = store?.name,
                        modifier = Modifier
                            .padding(start = Spacing.smallGap)
                            .fillMaxHeight(),
                        contentScale = ContentScale.Inside
                    )
                }
            }

            // Setting minLines and maxLines to 2 keeps every title two lines tall, so cards in one
            // row line up; longer titles are cut with an ellipsis.
            Text(
                text = content.title,
                modifier = Modifier.padding(Spacing.smallGap),
                maxLines = 2,
                minLines = 2,
                overflow = TextOverflow.Ellipsis,
                onTextLayout = { setLineCount(lineCount, it.lineCount) },
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Public entry that forwards to the private setter, storing the count in the given state.
 */
fun setLineCount(lineCount: MutableIntState, count: Int) {
    setLineCountValue(lineCount, count)
}
