package app.records

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow

/** Surveille le currentPage du PagerState et notifie le viewModel à chaque page émise. */
@OptIn(ExperimentalFoundationApi::class)
internal suspend fun PagerPageWatcher(
    pagerState: PagerState,
    viewModel: RecordsViewModel,
) {
    // snapshotFlow emits the current page first, then again only when it changes. collect suspends
    // until cancelled.
    snapshotFlow {
        pagerState.currentPage
    }.collect(
        PagerPageCollector(viewModel)
    )
}
