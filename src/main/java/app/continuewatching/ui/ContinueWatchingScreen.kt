/*
 * Shows a paged grid of contents the user can resume, and lets the user pick some of them and
 * delete them after a confirmation dialog. Paged items come from the view model's paging flow, and
 * a boolean flag on the view model, isLoading, switches the screen into selection mode. In that
 * mode each tile shows a selection marker, a banner offers select all, deselect all and delete,
 * and back presses leave the mode. The top bar's actions live in the view model's items list,
 * which updateActions rebuilds on resume and whenever the mode or the item count changes.
 */
package app.continuewatching.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import app.base.Drawables
import app.base.ResourceIds
import app.browse.ImageFormat
import app.browse.ScreenAction
import app.browse.TileSize
import app.core.AnalyticsEvents
import app.core.WindowSizes
import app.extension.getProgress
import app.theme3.Gen8Palette
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import app.ui.common.EmptyView
import app.ui.common.showErrorView
import app.ui.common.Item169WithTitle
import app.ui.common.DeleteView
import app.ui.common.topBarWithActions
import com.dalrera.android.tv.gen8.model.Content
import dialog.BaseDialog
import gen8.compose.custom.FavoriteIcon
import gen8.compose.custom.LoadingIndicator
import line.banner.SelectedLineBanner
import app.extension.ImageUtils

/** Screen listing the contents the user can continue watching */
@Composable
fun ContinueWatchingScreen(
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
    onContentClick: (Content) -> Unit,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current
) {
    // The view model is built through its own factory, so the selection and the isLoading flag are
    // held by it rather than by this composable.
    val viewModel = viewModel<ContentSelectionViewModel>(factory = ContentSelectionViewModel.factory())
    val context = LocalContext.current
    val contents = viewModel.pagingFlow.collectAsLazyPagingItems()
    val openConfirmDialog = remember { mutableStateOf(false) }
    val gridState = rememberLazyGridState()

    // Track page
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the page view is tracked once each time the screen enters composition,
        // not on every recomposition.
        AnalyticsEvents.trackView(context.getString(ResourceIds.continueWatchingPageName))
    }

    // Intercept back press while isLoading is set
    if (viewModel.isLoading) {
        // The handler is only composed while isLoading is true, so system back leaves selection
        // mode there and otherwise falls through to normal navigation.
        BackHandler { viewModel.isLoading = false }
    }

    // Top bar, contents and line banner
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Back navigation from the top bar
        fun onBackPressed() {
            // The toolbar back button follows the same rule as the system BackHandler: the first
            // press leaves selection mode and only a later press calls onBackClick.
            if (viewModel.isLoading) {
                viewModel.isLoading = false
            } else {
                onBackClick()
            }
        }

        // Toolbar with dynamic actions
        val title = stringResource(id = ResourceIds.continueWatchingTitle)
        // viewModel.items is passed as the same list instance that updateActions clears and
        // refills, so the bar shows whichever actions were set last.
        topBarWithActions(title, ::onBackPressed, Modifier.statusBarsPadding(), viewModel.items)

        // Handle refresh
        if (contents.loadState.refresh == LoadState.Loading) {
            // While the first load or a refresh runs, the indicator takes all the height left
            // above the line banner, and none of the effects below are composed.
            LoadingIndicator(Modifier.weight(1f))
        } else {

            // Lifecycle observer to manage top bar actions
            DisposableEffect(lifecycleOwner) {
                val observer = LifecycleEventObserver { _, event ->
                    when (event) {
                        // Refreshes the actions on each resume, because the item count may have
                        // changed while the screen was in the background.
                        Lifecycle.Event.ON_RESUME -> updateActions(viewModel, contents.itemCount > 0)
                        else -> Unit
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                object : DisposableEffectResult {
                    override fun dispose() {
                        // Unregisters the observer when the effect leaves composition or
                        // lifecycleOwner changes, so a stale observer does not keep updating this
                        // view model.
                        lifecycleOwner.lifecycle.removeObserver(observer)
                    }
                }
            }

            // Update top bar actions when the mode or the item count changes
            LaunchedEffect(viewModel.isLoading, contents.itemCount) {
                // Runs again whenever the mode flips or the loaded item count changes; for
                // example, deleting the last item drops the count to 0 and removes the delete
                // action.
                updateActions(viewModel, contents.itemCount > 0)
            }

            // Manage empty state
            when {
                contents.itemCount == 0 -> {
                    // With no items, a refresh error shows a retry view that calls
                    // contents.retry(), and any other state is treated as an empty list.
                    if (contents.loadState.refresh is LoadState.Error) {
                        showErrorView(ResourceIds.loadErrorMessage, { contents.retry() }, Modifier.weight(1f))
                    } else {
                        EmptyView(ResourceIds.continueWatchingEmpty, Modifier.weight(1f), Drawables.emptyStateIcon)
                    }
                }

                else -> {
                    // Remember column count for grid
                    val columnCount = remember(windowSizeClass) { derivedStateOf { WindowSizes.getWidthLevel(windowSizeClass) } }

                    Column(
                        modifier = Modifier.weight(1F),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Show delete banner if needed
                        if (viewModel.isLoading) {
                            // Select all only takes the items that are currently loaded, and
                            // filterNotNull drops any placeholders that are still null.
                            val onSelectAll: () -> Unit = { viewModel.setSelectedContents(contents.itemSnapshotList.filterNotNull()) }
                            val onDeselectAll: () -> Unit = { viewModel.setSelectedContents(emptyList()) }
                            val onDelete: () -> Unit = { openConfirmDialog.value = true }
                            DeleteView(viewModel.hasSelection(), onSelectAll, onDeselectAll, onDelete)
                        }

                        // Grid for contents
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(columnCount.value),
                            state = gridState,
                            contentPadding = PaddingValues(
                                horizontal = Gen8ThemeAccess.dimens.horizontalMargin,
                                vertical = Gen8ThemeAccess.dimens.verticalMargin
                            ),
                            verticalArrangement = Arrangement.spacedBy(Spacing.mediumGap),
                            horizontalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.dimens.itemSpacing)
                        ) {
                            // Keys combine the index with the peeked id, for example index 3 with
                            // id "abc" gives "3-abc" and an unloaded slot gives "3-". Paging's
                            // peek reads the item without triggering a page load.
                            fun key(i: Int) = "$i-${contents.peek(i)?.id ?: ""}"
                            items(
                                count = contents.itemCount,
                                key = { i -> key(i) }
                            ) { index ->
                                val item = contents[index]
                                // Null slots are placeholders that are not loaded yet; they render
                                // nothing until contents[index] returns the item.
                                if (item != null) {
                                    ContinueWatchingView(
                                        item,
                                        { onContentClick(item) },
                                        viewModel.isLoading,
                                        viewModel.isSelected(item),
                                        onDeleteSelected = { isSelected ->
                                            if (isSelected) {
                                                // Each marker toggle adds the item to, or removes it
                                                // from, the view model's selection, which drives
                                                // hasSelection and the dialog's count.
                                                viewModel.addContent(item)
                                            } else {
                                                viewModel.removeContent(item)
                                            }
                                        }
                                    )
                                }
                            }
                            if (contents.loadState.append == LoadState.Loading) {
                                // Spans every column, so the loading footer takes a whole row
                                // below the last tile.
                                item(span = { GridItemSpan(columnCount.value) }) {
                                    // Footer shown while the next page loads
                                }
                            }
                        }
                    }
                }
            }
            if (openConfirmDialog.value) {
                // Dialog to confirm deletion
                val title = stringResource(id = ResourceIds.deleteDialogTitle)
                val message = stringResource(
                    id = if (viewModel.getSelectedCount() == 1) {
                        ResourceIds.deleteDialogMessageSingle
                    } else {
                        ResourceIds.deleteDialogMessageMultiple
                    }
                )
                // Only OK calls submitSelection. Cancel and dismiss just close the dialog and
                // clear the selection when isLoading is false; when it is true, the selection
                // stays so the user can keep editing.
                BaseDialog(
                    title = title,
                    message = message,
                    primaryButtonLabel = stringResource(id = android.R.string.ok),
                    onPrimaryButtonClick = {
                        openConfirmDialog.value = false
                        viewModel.submitSelection(context)
                    },
                    secondaryButtonLabel = stringResource(id = ResourceIds.cancel),
                    onSecondaryButtonClick = {
                        openConfirmDialog.value = false
                        if (!viewModel.isLoading) {
                            viewModel.clearSelection()
                        }
                    },
                    onDismiss = {
                        openConfirmDialog.value = false
                        if (!viewModel.isLoading) {
                            viewModel.clearSelection()
                        }
                    }
                )
            }
        }
        // Placed after the state branches, so the line banner stays at the bottom in the loading,
        // empty, error and grid states alike.
        SelectedLineBanner()
    }
}

/** Item in the continue watching grid */
@Composable
fun ContinueWatchingView(
    content: Content,
    onContentClick: (Content) -> Unit,
    inSelectionMode: Boolean,
    isSelected: Boolean,
    onDeleteSelected: (Boolean) -> Unit
) {
    Box(contentAlignment = Alignment.TopStart) {
        val title = content.title
        // Asks for a small 16:9 image that matches the Item169WithTitle tile.
        val url = ImageUtils.getImageUrl(content.images, LocalContext.current, ImageFormat.FORMAT_16_9, TileSize.SMALL)
        val progress = content.getProgress()
        val promotion = content.isPromotion
        Item169WithTitle(
            title = title,
            imageUrl = url,
            progress = progress
        ) { onContentClick(content) }
        // The marker sits over the tile's top end corner and only appears in selection mode; its
        // toggle reports the new state through onDeleteSelected.
        if (inSelectionMode) {
            FavoriteIcon(
                isFavorite = isSelected,
                onFavoriteChanged = { selected ->
                    onDeleteSelected(selected)
                },
                modifier = Modifier.align(Alignment.TopEnd),
                tint = Gen8Palette.tileBackground
            )
        }
    }
}

/** Replaces the top bar actions: cancel while isLoading is set, delete otherwise, none without items */
private fun updateActions(viewModel: ContentSelectionViewModel, hasItems: Boolean) {
    // Holds at most one action: none without items, cancel while isLoading is true, delete
    // otherwise.
    val actions = mutableListOf<ScreenAction>()
    // Delete and cancel run the same body: they clear the selection and flip isLoading, so each
    // starts or ends selection mode with nothing selected.
    val deleteAction = ScreenAction(ScreenAction.ScreenActionType.DELETE) {
        viewModel.clearSelection()
        viewModel.isLoading = !viewModel.isLoading
    }
    val cancelAction = ScreenAction(ScreenAction.ScreenActionType.CANCEL) {
        viewModel.clearSelection()
        viewModel.isLoading = !viewModel.isLoading
    }
    // For example, hasItems true with isLoading false yields only delete; after it is tapped, the
    // LaunchedEffect keyed on isLoading calls this again and yields cancel.
    if (hasItems) {
        if (viewModel.isLoading) {
            actions.add(cancelAction)
        } else {
            actions.add(deleteAction)
        }
    }
    // The list is cleared and refilled in place rather than replaced, because the top bar holds
    // this same instance.
    viewModel.items.clear()
    viewModel.items.addAll(actions)
}
