/*
 * Jumps the pager to page index 1 without animation, suspending until done.
 */
package app.records

import androidx.compose.foundation.pager.PagerState

internal suspend fun PagerScrollToSecondPage(pagerState: PagerState) {
    pagerState.scrollToPage(1)
}
