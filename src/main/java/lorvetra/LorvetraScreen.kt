/*
 * Shows a paged grid of content items, each card with a poster, a store logo, a title and a
 * time-left label. The screen logs an analytics label once, collects the view model's paging flow,
 * and picks one of four bodies (loading, error, empty or grid) from the refresh load state and the
 * item count. Each grid cell looks up its store through the view model by the content's store id
 * and hands clicks back to the caller. The top bar and the line banner frame whichever body is
 * shown.
 */
package lorvetra

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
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
import app.extension.getTimeLeftLabel
import app.product.Gen8ContentOptions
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

@Composable
fun LorvetraScreen(
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
    onContentClick: (Content) -> Unit,
) {
    // The view model comes from its factory, and two of its members are used here: pagingFlow
    // feeds the grid and getStoreById resolves a store for each card.
    val viewModel: ContentViewModel = viewModel(factory = ContentViewModel.FACTORY)
    val context = androidx.compose.ui.platform.LocalContext.current
    // The item count and load states of this collected flow drive the branch chosen below and the
    // load-state rows inside the grid.
    val items = viewModel.pagingFlow.collectAsLazyPagingItems()
    // This state is remembered at screen level, not inside the grid branch, so it persists while
    // the body switches to loading and back to the grid.
    val state = rememberLazyGridState()

    // Log analytic event on appear
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the event fires once each time the screen enters composition, not on
        // every recomposition.
        AnalyticsEvents.logInfo(context.getString(ResourceIds.lorvetraAnalyticsLabel))
    }

    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        topBarWithActions(
            title = stringResource(ResourceIds.lorvetraTitle),
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding()
        )

        // Branch order matters. While a refresh is running, the spinner wins even if items are
        // already loaded. An error replaces the grid only when there are no items, so a failed
        // refresh with items already present still shows the grid. With zero items and a refresh
        // that is not loading, the empty view shows.
        when {
            items.loadState.refresh is LoadState.Loading -> {
                // weight(1f) gives the body all the height left between the top bar and the
                // banner; every branch uses it.
                LoadingIndicator(modifier = Modifier.weight(1f))
            }

            items.itemCount == 0 && items.loadState.refresh is LoadState.Error -> {
                showErrorView(
                    messageResId = ResourceIds.loadingErrorMessage,
                    onRetryClick = { items.retry() },
                    modifier = Modifier.weight(1f)
                )
            }

            items.itemCount == 0 -> {
                EmptyView(
                    messageRes = ResourceIds.lorvetraEmptyMessage,
                    modifier = Modifier.weight(1f),
                    iconRes = Drawables.lorvetraEmptyImage
                )
            }

            else -> {
                // Keyed on windowSizeClass, so the column count for the 2:3 layout is recomputed
                // only when the window size class changes.
                val columnCount = remember(windowSizeClass) { derivedStateOf { LayoutType.RAIL_2_3.gridColumnCount(windowSizeClass) } }
                val dimens = Gen8ThemeAccess.getDimens()
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columnCount.value),
                    modifier = Modifier.weight(1f),
                    state = state,
                    contentPadding = PaddingValues(horizontal = dimens.horizontalMargin, vertical = dimens.verticalMargin),
                    verticalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.getDimens().itemSpacing),
                    horizontalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.getDimens().itemSpacing),
                ) {
                    addLoadStateItem(columnCount.value, items.loadState.prepend)
                    // The key joins the index and the content id, so index 3 with id "abc" gives
                    // "3-abc" and an item not yet loaded gives "3-". The index prefix keeps keys
                    // distinct even when the same id appears twice. peek reads the item without
                    // counting as an access.
                    items(count = items.itemCount, key = { i ->
                        val content = items.peek(i)?.first
                        i.toString() + "-" + (content?.id ?: "")
                    }) {
                        // Indexing with get counts as an access, which lets paging load more pages
                        // near this position. A null result renders nothing in the cell.
                        val contentLabeled = items[it]
                        if (contentLabeled != null) {
                            // The pair splits into the content and its options. The options are
                            // cast to a nullable type, so null options pass through to the card.
                            val (content, options) = contentLabeled
                            // The store is resolved for each cell from content.storeId; a null
                            // store leaves the logo image without data.
                            RentalItemView(content, options as Gen8ContentOptions?,viewModel.getStoreById(content.storeId),{onContentClick(content)})
                        }

                    }
                    addLoadStateItem(columnCount.value, items.loadState.append)
                }
            }
        }

        // The banner sits outside the when, so it shows under every body, including loading and
        // error.
        SelectedLineBanner()
    }
}

/**
 * Draws one card: a 2:3 poster cropped to fill, a top gradient strip holding the store logo, a
 * one-line title, and a time-left label with a clock icon. The whole column is the click target.
 */
@Composable
private fun RentalItemView(
    content: Content,
    options: Gen8ContentOptions?,
    store: Store?,
    onContentClick: (Content) -> Unit
) {
    val context = LocalContext.current
    Gen8Card(
        content = {
            Column(
                modifier = Modifier.clickable {
                    onContentClick(content)
                },
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                Box(
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The URL is chosen for the 2:3 image format at the small tile size. An aspect
                    // ratio of 0.67 (width/height, about 2/3) keeps the poster in that shape.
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
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxSize()
                            .aspectRatio(0.67f)
                    )

                    // This 45dp strip is pinned to the top of the poster. It fades from black to
                    // transparent behind the logo.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(45.dp)
                            .align(Alignment.TopCenter)
                            .background(
                                Brush.verticalGradient(
                                    colors = listOf(
                                        Color.Black,
                                        Color.Transparent
                                    )
                                )
                            ),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(store?.let { it.getStoreImageUrl(context) })
                                .build(),
                            contentDescription = store?.name,
                            contentScale = ContentScale.Inside,
                            modifier = Modifier
                                .padding(start = Spacing.smallGap)
                                .fillMaxHeight()
                        )
                    }
                }
                // The title is kept to one line and cut with an ellipsis, so every card keeps the
                // same height.
                Text(
                    modifier= Modifier.padding(Spacing.smallGap),
                    text = content.title,
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )

                Row(
                    modifier = Modifier
                        .padding(bottom = Spacing.smallGap)
                        .padding(horizontal = Spacing.smallGap),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        modifier=Modifier.weight(1f), text = options?.getTimeLeftLabel(context)?:"", style = MaterialTheme.typography.bodySmall.copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 11.sp
                        ),
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                    // The icon is drawn even when the label is empty.
                    Icon(
                        painter = painterResource(Drawables.timeLeftIcon),
                        contentDescription = null,
                        modifier = Modifier.size(12.dp)
                    )
                }
            }
        }
    )

}
