package app.download.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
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
    // Reading the page inside snapshotFlow lets page changes be observed; the starting page is
    // also emitted once.
    snapshotFlow { currentPage(pagerState) }.collect {
        viewModel.isLoading = false
        viewModel.clearDownloads()
    }
}

/**
 * Removes the observer when the effect leaves composition; owner must be the one it was added to.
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
 * Forwards every callback action to the given lambda unchanged.
 */
class DownloadActionListener(private val actionHandler: (action: DownloadAction) -> Unit) :
    DownloadActionCallback {
    override fun onAction(downloadAction: DownloadAction) {
        actionHandler(downloadAction)
    }
}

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
        // Rebuilt only when onPlay, item or viewModel change, so recompositions reuse the same
        // lambda.
        val onAction: (DownloadAction) -> Unit = remember(onPlay, item, viewModel) {
            { action ->
                handleAction(
                    onPlay, item, viewModel, state, action
                )
            }
        }
        val isLoading = viewModel.isLoading
        val isSelected = viewModel.containsDownload(item)
        // Checked adds the item to the view model's selection, unchecked removes it.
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
                viewModel.enqueueDownload(item)
            }

            // Adds the item to the same selection the toggle uses, then sets state to true.
            DownloadAction.DELETE -> {
                viewModel.addDownload(item)
                state.value = true
            }

            // Intentionally does nothing in this grid.
            DownloadAction.GOTO_DOWNLOADS_FRAGMENT -> {
            }
        }
    }

    private fun handleToggle(viewModel: DownloadViewModel, item: DownloadItem, checked: Boolean) {
        if (checked) {
            viewModel.addDownload(item)
        } else {
            viewModel.removeDownload(item)
        }
    }
}
