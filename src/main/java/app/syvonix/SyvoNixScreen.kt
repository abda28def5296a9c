/*
 * Shows a paged grid of content for one paging data type, with a top bar and a loading row at the
 * bottom. The screen gets its view model from SyvoNixViewModel.FACTORY and, once per data type,
 * logs a view event. It asks the view model for a title only when the caller passes none. The grid
 * reads pages from the view model's paging flow, and the layout type sets both the column count
 * and the vertical spacing.
 */
package app.syvonix

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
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
import androidx.paging.compose.collectAsLazyPagingItems
import app.base.ResourceIds
import app.content.LayoutType
import app.core.AnalyticsEvents
import app.extension.SpotLayoutExtension.getGridVerticalArrangement
import app.extension.SpotLayoutExtension.gridColumnCount
import gen8.compose.custom.LoadingIndicator
import app.theme3.Gen8ThemeAccess
import app.ui.common.showGridItem
import app.ui.common.topBarWithActions
import com.dalrera.android.tv.gen8.model.Content
import com.welvelia.android.gen8.core.ui.animation.grid.SyvoNixPagingDataType
import org.slf4j.LoggerFactory

private val LOG = LoggerFactory.getLogger("SyvoNixScreen")

@Composable
fun SyvoNixScreen(
    windowSizeClass: WindowSizeClass,
    pagingDataType: SyvoNixPagingDataType,
    title: String?,
    onContentClick: (Content) -> Unit,
    onBackClick: () -> Unit,
) {
    val viewModel: SyvoNixViewModel = viewModel(factory = SyvoNixViewModel.FACTORY)
    val context = LocalContext.current

    // Runs again only when pagingDataType changes; a later change to title alone doesn't fetch
    // again.
    LaunchedEffect(pagingDataType) {
        if (title == null) viewModel.fetchTitle(pagingDataType)
        // Any subtype other than Spot or Tile is logged as "unknown".
        AnalyticsEvents.trackView(context.getString(ResourceIds.syvoNixViewName), when (pagingDataType) {
            is SyvoNixPagingDataType.Spot -> "spot"
            is SyvoNixPagingDataType.Tile -> "tile"
            else                                -> "unknown"
        })
    }

    // Reads the view model's Compose state, so this recomposes once fetchTitle stores a title;
    // until then it is "".
    val resolvedTitle = viewModel.getTitle()
    // Keyed so the Pager is built once per view model and type; without remember, each
    // recomposition would start a new Pager and paging would restart from the first page.
    val pagingFlow = remember(viewModel, pagingDataType) { viewModel.getPagingFlow(pagingDataType) }
    val lazyPagingItems = pagingFlow.collectAsLazyPagingItems()
    // A type with no layout falls back to RAIL_2_3 for columns, spacing and item rendering.
    val layout = pagingDataType.layout ?: LayoutType.RAIL_2_3
    val columns by remember(layout, windowSizeClass) { derivedStateOf { layout.gridColumnCount(windowSizeClass) } }

    Column {
        topBarWithActions(
            title = title ?: resolvedTitle,
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding(),
        )
        // Items use the vertical spacing from the layout, but horizontal margins and item spacing
        // come from the theme dimensions.
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            contentPadding = PaddingValues(
                horizontal = Gen8ThemeAccess.getDimens().horizontalMargin,
                vertical   = Gen8ThemeAccess.getDimens().verticalMargin
            ),
            verticalArrangement   = Arrangement.spacedBy(layout.getGridVerticalArrangement()),
            horizontalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.getDimens().itemSpacing),
        ) {
            items(
                count = lazyPagingItems.itemCount,
                key = { index -> "$index-${lazyPagingItems.peek(index)?.id ?: ""}" },
            ) { index ->
                val item = lazyPagingItems[index]
                if (item != null) {
                    showGridItem(item, layout) { onContentClick(item) }
                }
            }

            // Full-width loading row while the next page is being appended
            if (lazyPagingItems.loadState.append == LoadState.Loading) {
                // Spanning all columns puts the indicator on its own full-width row below the last
                // items.
                item(span = { GridItemSpan(columns) }) {
                    Box(Modifier.fillMaxWidth(), Alignment.Center) { LoadingIndicator() }
                }
            }
        }
    }
}
