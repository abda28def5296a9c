/*
 * Jumps the pager to page 0 without animation, suspending until done.
 */
package app.records

import androidx.compose.foundation.pager.PagerState

internal suspend fun PagerScrollToFirstPage(pagerState: PagerState) {
    pagerState.scrollToPage(0)
}
