/*
 * Launches PagerPageWatcher in a child coroutine of the receiver scope, so this returns at once
 * while watching lasts until that scope is cancelled.
 */
package app.records

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.PagerPageObserver(
    pagerState: PagerState,
    viewModel: RecordsViewModel,
) {
    launch {
        PagerPageWatcher(
            pagerState = pagerState,
            viewModel = viewModel,
        )
    }
}
