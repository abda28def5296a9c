/*
 * Shows the user's paged content in a grid and lets them pick items for deletion in a selection
 * mode. The selection mode is the view model's isLoading flag: it decides which top bar action
 * appears, whether tiles show a toggle icon, and whether back leaves the mode or the screen.
 * updateActions rewrites the view model's pagedContents list, which the top bar reads; it runs on
 * resume and whenever the flag or the item count changes. The delete callback of DeleteView opens
 * a confirmation dialog, and the dialog's OK button calls submitSelection on the view model.
 */
package favorites

import android.R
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import app.base.ResourceIds
import app.base.Drawables
import com.dalrera.android.tv.gen8.model.Content
import app.ui.common.Item169WithTitle
import app.ui.common.EmptyView
import app.ui.common.showErrorView
import app.ui.common.DeleteView
import app.ui.common.topBarWithActions
import app.browse.ImageFormat
import app.browse.TileSize
import app.browse.ScreenAction
import app.extension.getProgress
import app.extension.ImageUtils
import app.core.AnalyticsEvents
import app.core.WindowSizes
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import app.theme3.Gen8Palette
import gen8.compose.custom.LoadingIndicator
import gen8.compose.custom.FavoriteIcon
import androidx.compose.ui.platform.LocalContext
import dialog.BaseDialog
import line.banner.SelectedLineBanner

/**
 * Display the user favorites
 * @param windowSizeClass [WindowSizeClass] size of the window
 * @param onBackClick callback for the back action
 * @param onContentClick callback for the content click
 */
@Composable
fun FavoritesScreen(
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
    onContentClick: (Content) -> Unit,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so selection state
    // survives recomposition and configuration changes.
    val viewModel = viewModel<ContinueWatchingViewModel>(factory = ContinueWatchingViewModel.getFactory())
    val context = LocalContext.current
    // The itemCount and loadState of these LazyPagingItems decide every branch below: loading,
    // error, empty or grid.
    val pagedContent = viewModel.pagingFlow.collectAsLazyPagingItems()
    // Set only by the DeleteView delete callback and cleared by every dialog button and by
    // dismiss, so the dialog stays up until the user answers it.
    var displayDialog by remember { mutableStateOf(false) }
    val gridState = rememberLazyGridState()

    // The Unit key makes this log once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsEvents.logInfo(context.getString(ResourceIds.B4))
    }

    // The handler is registered only while the flag is set, so system back then leaves selection
    // mode; otherwise back passes to the next handler.
    if (viewModel.isLoading) {
        BackHandler {
            // Leave select mode
            exitSelectionMode(viewModel)
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
    ) {
        // The top bar takes viewModel.pagedContents as its actions, the list that updateActions
        // rewrites in place. Its navigation icon goes through onBackPressed so that it behaves
        // like system back.
        val title = stringResource(id = ResourceIds.k2)
        /** Top bar actions **/
        topBarWithActions(
            title = title,
            onNavigationIconClick = {
                onBackPressed(viewModel, onBackClick)
            },
            modifier = Modifier.statusBarsPadding(),
            actions = viewModel.pagedContents
        )
        // Handle loading state
        if (pagedContent.loadState.refresh is LoadState.Loading) {
            /** Loading State **/
            LoadingIndicator(
                modifier = Modifier
                    .weight(1f)
            )
        } else {
            // Keyed on lifecycleOwner, so a new owner removes the old observer and adds a new one.
            // onDispose removes it when the branch leaves composition.
            DisposableEffect(lifecycleOwner) {
                val observer = LifecycleEventObserver { _, event ->
                    when (event) {
                        // Resuming refreshes the actions after returning to the screen; other
                        // lifecycle events are ignored.
                        Lifecycle.Event.ON_RESUME -> {
                            // Show/Refresh actions
                            updateActions(viewModel, pagedContent.itemCount > 0)
                        }
                        else -> {
                        }
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
            }
            // Refresh the actions when the select mode or the item count changes
            LaunchedEffect(viewModel.isLoading, pagedContent.itemCount) {
                // The effect restarts when the flag or the count changes. If deletion brings the
                // count to 0, show is false and the top bar gets an empty action list.
                updateActions(viewModel, pagedContent.itemCount > 0)
            }
            // Zero items after the refresh finished: a refresh error shows a retry view, any other
            // state shows the empty view.
            if (pagedContent.itemCount == 0) {
                // Show empty layout
                when (pagedContent.loadState.refresh) {
                    is LoadState.Error -> { // Handle network or server error
                        // retry() repeats the failed load, and the screen shows the loading
                        // indicator again while it runs.
                        showErrorView(
                            messageResId = ResourceIds.O2,
                            onRetryClick = {
                                pagedContent.retry()
                            },
                            modifier = Modifier.weight(1f)
                        )
                    }
                    else -> { // Empty or other states
                        EmptyView(
                            messageRes = ResourceIds.g2,
                            modifier = Modifier
                                .weight(1f),
                            iconRes = Drawables.x
                        )
                    }
                }
            } else {
                // Recomputed only when windowSizeClass changes; the width level is used directly
                // as the fixed column count and as the span of the footer.
                val columnCount by remember(windowSizeClass) {
                    derivedStateOf {
                        WindowSizes.getWidthLevel(
                            windowSizeClass
                        )
                    }
                }
                // weight(1f) lets the DeleteView and grid fill the height left between the top bar
                // and the banner.
                Column(modifier = Modifier.weight(1f)) {
                    if (viewModel.isLoading) {
                        // The first argument is true when every counted item is selected, e.g. 5
                        // of 5. Select all passes itemSnapshotList.filterNotNull(), so only loaded
                        // items are selected and placeholders are dropped.
                        DeleteView(
                            viewModel.selectedCount == pagedContent.itemCount,
                            {
                                viewModel.setSelectedContents(pagedContent.itemSnapshotList.filterNotNull())
                            },
                            {
                                viewModel.setSelectedContents(emptyList())
                            },
                            {
                                // Delete only opens the confirmation; nothing is removed until OK
                                // is pressed.
                                displayDialog = true
                            }
                        )
                    }
                    /** Grid from favorites content **/
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(columnCount),
                        state = gridState,
                        contentPadding = PaddingValues(
                            horizontal = Gen8ThemeAccess.dimens.horizontalMargin,
                            vertical = Gen8ThemeAccess.dimens.verticalMargin
                        ),
                        verticalArrangement = Arrangement.spacedBy(Spacing.mediumGap),
                        horizontalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.dimens.itemSpacing)
                    ) {
                        // peek() reads an item without signalling access, so building keys does
                        // not trigger page loads. Putting the index in the key keeps keys unique,
                        // e.g. a placeholder at index 3 gets "3-".
                        items(
                            count = pagedContent.itemCount,
                            key = { index ->
                                val item = pagedContent.peek(index)
                                "$index-${item?.id ?: ""}"
                            }
                        ) { index ->
                            // Placeholders are not displayed
                            pagedContent[index]?.let { content ->
                                FavoriteView(
                                    content = content,
                                    onContentClick = {
                                        onContentClick(content)
                                    },
                                    selectMode = viewModel.isLoading,
                                    isSelected = viewModel.isSelected(content),
                                    onDeleteSelected = { isChecked ->
                                        if (isChecked) {
                                            // A checked toggle adds the item to the selection and
                                            // an unchecked one removes it; isSelected above
                                            // reflects the result on the next recomposition.
                                            viewModel.addContent(content)
                                        } else {
                                            viewModel.removeContent(content)
                                        }
                                    }
                                )
                            }
                        }
                        // Loading footer while the next page is appended
                        if (pagedContent.loadState.append == LoadState.Loading) {
                            // Spanning columnCount puts the footer on its own full row below the
                            // last tiles.
                            item(span = { GridItemSpan(columnCount) }) {
                                LoadingIndicator()
                            }
                        }
                    }
                }
            }
            // The banner sits below the content in the error, empty and grid states, but not while
            // the first load runs.
            SelectedLineBanner()

            if (displayDialog) {
                // OK closes the dialog and passes the selection to submitSelection with the
                // context. Cancel and dismiss also close it but keep the selection if selection
                // mode is still on.
                BaseDialog(
                    title = stringResource(id = ResourceIds.j2),
                    message = stringResource(
                        id = if (viewModel.selectedCount == 1) {
                            // One message resource is used when exactly one item is selected and
                            // the other otherwise, zero included.
                            ResourceIds.i2
                        } else {
                            ResourceIds.h2
                        }
                    ),
                    primaryButtonLabel = stringResource(id = R.string.ok),
                    onPrimaryButtonClick = {
                        // Dismiss dialog
                        displayDialog = false
                        viewModel.submitSelection(context)
                    },
                    secondaryButtonLabel = stringResource(id = ResourceIds.x),
                    onSecondaryButtonClick = {
                        displayDialog = false
                        if (!viewModel.isLoading) {
                            // Outside selection mode the selection is cleared. Inside it, the
                            // picks remain so the user can keep editing them.
                            viewModel.clearContents()
                        }
                    },
                    onDismiss = {
                        displayDialog = false
                        if (!viewModel.isLoading) {
                            viewModel.clearContents()
                        }
                    }
                )
            }
        }
    }
}

/**
 * Card to support content item to be selected
 * @param content favorite item to display
 * @param onContentClick callback invoked when the content is clicked
 * @param selectMode if selection mode is active
 * @param isSelected if the item was previously selected
 * @param onDeleteSelected callback invoked when the content is selected to be deleted
 */
@Composable
fun FavoriteView(
    content: Content,
    onContentClick: (Content) -> Unit,
    selectMode: Boolean,
    isSelected: Boolean,
    onDeleteSelected: (Boolean) -> Unit
) {
    // TopStart stacks the tile first, and the toggle icon is drawn over it and aligned on its own.
    Box(contentAlignment = Alignment.TopStart) {
        Item169WithTitle(
            title = content.title,
            imageUrl = ImageUtils.getImageUrl(
                content.images,
                LocalContext.current,
                ImageFormat.FORMAT_16_9,
                TileSize.SMALL
            ),
            progress = content.getProgress(),
            onClick = {
                onContentClick(content)
            }
        )
        // The toggle appears only in selection mode and is pinned to the top end corner. Its new
        // state is passed straight to onDeleteSelected.
        if (selectMode) {
            FavoriteIcon(
                isFavorite = isSelected,
                onFavoriteChanged = { isOnTile ->
                    onDeleteSelected(isOnTile)
                },
                modifier = Modifier.align(Alignment.TopEnd),
                tint = Gen8Palette.tileBackground
            )
        }
    }
}

/**
 * Handle the top bar navigation: leaves the select mode if active, otherwise navigates back
 */
private fun onBackPressed(viewModel: ContinueWatchingViewModel, onBackClick: () -> Unit) {
    // While selecting, the navigation icon ends selection instead of navigating, matching the
    // BackHandler.
    if (viewModel.isLoading) {
        exitSelectionMode(viewModel)
    } else {
        onBackClick()
    }
}

/**
 * When Back navigation is required or the cancel action is handled.
 */
private fun exitSelectionMode(viewModel: ContinueWatchingViewModel) {
    // Clearing the flag hides the toggles and DeleteView. The LaunchedEffect then swaps the cancel
    // action back to delete; the selection itself is not cleared here.
    viewModel.isLoading = false
}

/**
 * Replaces the top bar actions: the cancel action in select mode, the delete action otherwise.
 * No action is shown when [show] is false.
 */
private fun updateActions(viewModel: ContinueWatchingViewModel, show: Boolean) {
    // Builds a fresh list each call, so at most one action is shown: cancel while selecting,
    // delete otherwise.
    val actions = ArrayList<ScreenAction>()
    // Both actions clear the selection and then flip the flag, so entering and leaving selection
    // mode each start with nothing selected.
    val deleteAction = ScreenAction(ScreenAction.ScreenActionType.DELETE) {
        viewModel.clearContents()
        viewModel.isLoading = !viewModel.isLoading
    }
    val cancelAction = ScreenAction(ScreenAction.ScreenActionType.CANCEL) {
        viewModel.clearContents()
        viewModel.isLoading = !viewModel.isLoading
    }
    // With no items, show is false and the list stays empty, so the top bar shows no action.
    if (show) {
        if (viewModel.isLoading) {
            actions.add(cancelAction)
        } else {
            actions.add(deleteAction)
        }
    }
    // The list the top bar already holds is cleared and refilled rather than replaced.
    viewModel.pagedContents.clear()
    viewModel.pagedContents.addAll(actions)
}
