/*
 * Adds at most one extra item to a lazy grid for a paging load state: a loading indicator while
 * loading, an error message on failure, and nothing when not loading. Each added item spans
 * spanCount columns, so it sits alone on its own row below the content.
 */
package app.extension

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.paging.LoadState
import app.base.ResourceIds
import app.ui.common.showErrorView
import gen8.compose.custom.LoadingIndicator

object GridSpans {
    fun LazyGridScope.addLoadStateItem(spanCount: Int, state: LoadState) {
        when (state) {
            is LoadState.NotLoading -> {}
            is LoadState.Loading -> {
                item(
                    span = { this.loadingSpan(spanCount) },
                    content = loading()
                )
            }
            is LoadState.Error -> {
                item(
                    span = { this.errorSpan(spanCount) },
                    content = error()
                )
            }
        }
    }

    /**
     * Both span helpers return spanCount columns, so passing the grid's column count makes the
     * item fill its row.
     */
    private fun LazyGridItemSpanScope.loadingSpan(spanCount: Int) = GridItemSpan(spanCount)

    private fun LazyGridItemSpanScope.errorSpan(spanCount: Int) = GridItemSpan(spanCount)

    /**
     * The row shown while the next page loads, and the one shown when it failed (a message, no
     * retry button).
     */
    private fun loading(): @Composable LazyGridItemScope.() -> Unit = { LoadingIndicator() }

    /**
     * The retry callback is empty because the button is hidden.
     */
    private fun error(): @Composable LazyGridItemScope.() -> Unit = {
        showErrorView(ResourceIds.generic_error_message, onRetryClick = {}, showRetryButton = false)
    }
}
