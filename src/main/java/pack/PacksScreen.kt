/*
 * Builds the packs screen: the entry composable gets the view model, starts loading once, and
 * hands the collected state to a stateless view. The view switches on that state, showing a
 * spinner, an error placeholder, or a header and a fixed-column grid of pack tiles. Clicking a
 * tile passes the pack's content id to the caller's callback.
 */
package pack

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.ResourceIds
import app.content.LayoutType
import app.core.AnalyticsEvents
import app.extension.SpotLayoutExtension
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import app.ui.common.Item23Untitled
import app.ui.common.EmptyView
import com.dalrera.android.tv.gen8.model.ContentDetails
import gen8.compose.custom.LoadingIndicator

@Composable
fun PacksScreen(windowSizeClass: WindowSizeClass, details: ContentDetails?, onPackClick: (packId: String) -> Unit) {
    val packsViewModel: PacksViewModel = viewModel(factory = PacksViewModel.FACTORY)
    // Each new state emitted by the view model recomposes the screen.
    val uiState by packsViewModel.packs.collectAsState()
    val context = LocalContext.current
    // Keyed on Unit, so logging and loading run once when the composable enters composition, not
    // on each recomposition; a later change to details does not trigger another load.
    LaunchedEffect(key1 = Unit) {
        AnalyticsEvents.logInfo(context.getString(ResourceIds.packsLogMessage))
        packsViewModel.loadPacks(details)
    }
    PacksView(windowSizeClass, uiState, onPackClick)
}

/**
 * Renders only from its arguments and holds no view model, so the caller decides which state is
 * shown.
 */
@Composable
fun PacksView(windowSizeClass: WindowSizeClass, uiState: PacksUiState, onPackClick: (packId: String) -> Unit) {
    when (uiState) {
        PacksUiState.Loading -> LoadingIndicator()
        is PacksUiState.Error -> EmptyView(ResourceIds.packsErrorMessage)
        is PacksUiState.Packs -> {
            val dims = Spacing
            // A null title still produces a header line, left empty, rather than dropping the
            // Text.
            val title = uiState.contentDetails.title ?: ""
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = title,
                    modifier = Modifier
                        .padding(horizontal = dims.tabletWidth)
                        .padding(vertical = Spacing.smallGap),
                    style = MaterialTheme.typography.titleSmall
                )
                Text(
                    text = stringResource(ResourceIds.packsHeader),
                    modifier = Modifier
                        .padding(horizontal = dims.tabletWidth)
                        .padding(vertical = Spacing.smallGap),
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
                )
                // Recomputed only when the window size class changes; the column count comes from
                // the 2:3 rail layout rule, matching the 2:3 poster format each Pack requests.
                val columnCount = remember(windowSizeClass) {
                    derivedStateOf {
                        with(SpotLayoutExtension) { LayoutType.RAIL_2_3.gridColumnCount(windowSizeClass) }
                    }
                }
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columnCount.value),
                    modifier = Modifier.fillMaxHeight(),
                    contentPadding = PaddingValues(horizontal = dims.tabletWidth, vertical = dims.mediumGap),
                    verticalArrangement = Arrangement.spacedBy(dims.smallPadding),
                    horizontalArrangement = Arrangement.spacedBy(dims.smallPadding)
                ) {
                    // The key joins index and content id, so duplicate ids in the list still give
                    // distinct keys; for example, two packs with id "a" become "0-a" and "1-a".
                    items(
                        count = uiState.packs.size,
                        key = { index -> "$index-${uiState.packs[index].contentDetails.id}"}
                    ) { index ->
                        val pack = uiState.packs[index]
                        // PacksView has no context of its own, so each item reads it from
                        // composition to resolve its poster and store image URLs.
                        val context = LocalContext.current
                        // The caption shows the content title via description, while the click
                        // passes the content id via title.
                        Item23Untitled(
                            title = pack.description,
                            imageUrl = pack.getImageUrl(context),
                            logoUrl = pack.getStoreName(context),
                            onClick = { onPackClick(pack.title) })
                    }
                }
            }
        }
    }
}
