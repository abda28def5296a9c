/*
 * Builds a Compose downloads screen in which two tabs drive a two-page pager. The pages split
 * downloads by whether their status is DOWNLOADED, and each page is a grid whose column count
 * follows the window width. A remembered `selecting` flag links the grid cells, the pager and the
 * host. A cell's DELETE action selects that item and sets the flag, which puts the view model into
 * its loading state and publishes DELETE and CANCEL screen actions. Either action, or a page
 * change, clears the flag. DownloadItemContent turns per-item actions and checkbox toggles into
 * view-model calls.
 */
package app.download.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.browse.ScreenAction
import app.browse.ScreenAction.ScreenActionType
import app.browse.TopAppBarState
import app.download.DownloadStatus
import com.welvelia.android.gen8.sfr.R
import kotlinx.coroutines.launch
import ui.download.DownloadStorageProgress
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.browse.DownloadAction
import app.download.DownloadItem
import app.listener.DownloadActionCallback

private fun currentPage(pagerState: PagerState): Int {
    return pagerState.currentPage
}

/**
 * scrollToPage jumps straight to the page without animating.
 */
private suspend fun scrollToFirstPage(pagerState: PagerState) {
    pagerState.scrollToPage(0)
}

private suspend fun scrollToSecondPage(pagerState: PagerState) {
    pagerState.scrollToPage(1)
}

/**
 * Resets the loading flag and the selected downloads whenever the current page changes.
 */
suspend fun collectPagerPages(
    pagerState: PagerState,
    viewModel: DownloadViewModel
) {
    // snapshotFlow emits the current page when collection starts and again on each change, so the
    // reset also runs once on entry.
    snapshotFlow { currentPage(pagerState) }.collect {
        viewModel.setLoading(false)
        viewModel.clearDownloads()
    }
}

/**
 * Removes the observer from the owner's lifecycle when the surrounding effect leaves composition.
 * Adding the observer is up to the caller.
 */
class ObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}

/**
 * Adapts a plain lambda to the DownloadActionCallback interface by forwarding every action
 * unchanged.
 */
class DownloadActionListener(private val actionHandler: (action: DownloadAction) -> Unit) :
    DownloadActionCallback {
    override fun onAction(downloadAction: DownloadAction) {
        actionHandler(downloadAction)
    }
}

/**
 * items is the list of one pager page, indexed by grid position. state is the screen's shared
 * `selecting` flag.
 */
class DownloadItemContent(
    private val items: List<DownloadItem>,
    private val viewModel: DownloadViewModel,
    private val onPlay: (DownloadItem) -> Unit,
    private val state: MutableState<Boolean>
) {

    @Composable
    fun LazyGridItemScope.itemContent(index: Int) {
        val item = items[index]
        val store = viewModel.getStore(item)
        // The lambda is rebuilt only when onPlay, item or viewModel changes, which keeps a stable
        // reference across recompositions. state is not a key because it is the same remembered
        // object for the screen.
        val onAction: (DownloadAction) -> Unit = remember(onPlay, item, viewModel) {
            { action ->
                handleAction(
                    onPlay, item, viewModel, state, action
                )
            }
        }
        // This is true while a selection is active, because the screen mirrors `selecting` into
        // the view model's loading flag.
        val isLoading = viewModel.isLoading
        val isSelected = viewModel.containsDownload(item)
        val onToggle: (Boolean) -> Unit = remember(viewModel, item) {
            { handleToggle(viewModel, item, it) }
        }
        DownloadView(item, store, onAction, isLoading, isSelected, onToggle)
    }

    private fun handleAction(
        onPlay: (DownloadItem) -> Unit,
        item: DownloadItem,
        viewModel: DownloadViewModel,
        state: MutableState<Boolean>,
        action: DownloadAction
    ) {
        when (action) {
            DownloadAction.PLAY -> {
                onPlay(item)
            }

            DownloadAction.PAUSE -> {
                viewModel.pauseDownload(item)
            }

            DownloadAction.RESUME -> {
                // Resuming re-enqueues the item rather than calling a separate resume operation.
                viewModel.enqueueDownload(item)
            }

            // Nothing is deleted here. The item joins the selection, and setting the flag starts
            // selection mode; deletion happens only through the screen's DELETE action.
            DownloadAction.DELETE -> {
                viewModel.addDownload(item)
                state.value = true
            }

            DownloadAction.GOTO_DOWNLOADS_FRAGMENT -> {
            }
        }
    }

    /**
     * A checked box adds the item to the view model's selection and an unchecked box removes it.
     */
    private fun handleToggle(viewModel: DownloadViewModel, item: DownloadItem, checked: Boolean) {
        if (checked) {
            viewModel.addDownload(item)
        } else {
            viewModel.removeDownload(item)
        }
    }
}

/**
 * The downloads screen: two pages (downloaded, in progress) of download grids, the device storage
 * below them. A delete action on a download starts a selection; while it lasts the screen reports
 * the DELETE and CANCEL actions to its host through [onDownloadsChanged].
 */
@Composable
fun DownloadScreen(
    windowSizeClass: WindowSizeClass,
    topAppBarState: TopAppBarState,
    onGoToPlayer: (DownloadItem) -> Unit,
    onBrowse: () -> Unit,
    onDownloadsChanged: (List<ScreenAction>) -> Unit,
) {
    val viewModel: DownloadViewModel = viewModel(factory = DownloadViewModel.getFactory())
    val selecting = remember { mutableStateOf(false) }
    // Page 0 is the Downloaded tab and page 1 is the In progress tab, matching the two Tab entries
    // below.
    val pagerState = rememberPagerState(pageCount = { 2 })
    val scope = rememberCoroutineScope()
    val uiState by viewModel.uiState.collectAsState()
    // For example, an Expanded width gives 3 columns, a Medium width gives 2 and a Compact width
    // gives 1.
    val columns = when (windowSizeClass.widthSizeClass) {
        WindowWidthSizeClass.Expanded -> 3
        WindowWidthSizeClass.Medium -> 2
        else -> 1
    }

    // pagerState is remembered, so this collector starts once and runs for as long as the screen
    // is composed.
    LaunchedEffect(pagerState) { collectPagerPages(pagerState, viewModel) }
    // A page change ends the selection (collectPagerPages clears it in the view model).
    LaunchedEffect(pagerState.currentPage) { selecting.value = false }
    // This also runs on first composition with false, so the host first receives an empty action
    // list.
    LaunchedEffect(selecting.value) {
        viewModel.setLoading(selecting.value)
        onDownloadsChanged(
            if (selecting.value) {
                listOf(
                    ScreenAction(ScreenActionType.DELETE) {
                        // Clearing the flag re-runs this effect, which turns loading off and sends
                        // the host an empty action list.
                        viewModel.deleteDownloads()
                        selecting.value = false
                    },
                    ScreenAction(ScreenActionType.CANCEL) {
                        viewModel.clearDownloads()
                        selecting.value = false
                    },
                )
            } else {
                emptyList()
            }
        )
    }

    Column(modifier = Modifier.fillMaxSize()) {
        TabRow(selectedTabIndex = currentPage(pagerState)) {
            Tab(
                selected = currentPage(pagerState) == 0,
                onClick = { scope.launch { scrollToFirstPage(pagerState) } },
                text = { Text(stringResource(R.string.downloads_tab_downloaded)) },
            )
            Tab(
                selected = currentPage(pagerState) == 1,
                onClick = { scope.launch { scrollToSecondPage(pagerState) } },
                text = { Text(stringResource(R.string.downloads_tab_in_progress)) },
            )
        }
        // Page 0 keeps only DOWNLOADED items, and page 1 keeps every other status. For example, a
        // paused download appears only on page 1.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { page ->
            val items = viewModel.mediaDownloads.filter {
                (it.downloadStatus == DownloadStatus.DOWNLOADED) == (page == 0)
            }
            if (items.isEmpty()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(stringResource(R.string.downloads_empty))
                    TextButton(onClick = onBrowse) { Text(stringResource(R.string.downloads_browse)) }
                }
            } else {
                // A new wrapper is built each time the page recomposes, but the lambdas remembered
                // inside each cell keep their own keys.
                val content = DownloadItemContent(items, viewModel, onGoToPlayer, selecting)
                LazyVerticalGrid(columns = GridCells.Fixed(columns)) {
                    items(items.size) { index -> with(content) { itemContent(index) } }
                }
            }
        }
        // Each bottom element is drawn only when its value in uiState is non-null.
        uiState.appRalreZa?.let { DownloadStorageProgress(it) }
        uiState.deviceAvailableSpaceLabel?.let { Text(it, modifier = Modifier.padding(8.dp)) }
    }
}
