/*
 * Builds a two-tab screen: a title bar, a tab row over a horizontal pager, and a banner at the
 * bottom. Two view models supply the state, and both are collected here so that either page can
 * render at any time. The tab row and the pager share one pager state. Tapping a tab scrolls the
 * pager, and the pager's current page marks the selected tab. Each page logs an analytics tag when
 * it is first composed, and the caller's click callbacks go straight through to every page.
 */
package nornenia

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.TabRow
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.ResourceIds
import app.core.AnalyticsEvents
import app.ui.common.topBarTitle
import gen8.compose.custom.Gen8Tab
import kotlinx.coroutines.launch
import line.banner.SelectedLineBanner
import app.content.LayoutType
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import ui.animation.AnimationView

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun NorneNiaScreen(
    initialPage: Int,
    windowSizeClass: WindowSizeClass,
    onOnfyContentClick: (Channel, Program?) -> Unit,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (String, Action, LayoutType) -> Unit
) {
    // Each view model is obtained through its own factory and scoped to the current owner, so
    // their state lasts across recompositions of this screen.
    val vm = viewModel<NorneNiaViewModel>(factory = NorneNiaViewModel.factory)
    val homeViewModel = viewModel<HomeViewModel>(factory = HomeViewModel.Factory)
    val context = LocalContext.current

    val norneNiaUiState by vm.uiState.collectAsState()
    val homeUiState by homeViewModel.uiState.collectAsState()

    // The page count is fixed at 2 to match the two tabs. initialPage picks the starting page; for
    // example, 1 opens on the second tab.
    val pagerState = rememberPagerState(initialPage) { 2 }
    val coroutineScope = rememberCoroutineScope()

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        topBarTitle(
            title = stringResource(ResourceIds.screenTitle),
            modifier = Modifier.statusBarsPadding()
        )
        // weight(1f) gives this column all the height left over by the title and the banner, so
        // the pager fills the middle of the screen.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            HorizontalDivider()
            // selectedTabIndex reads pagerState.currentPage, so a swipe between pages also moves
            // the tab indicator, not only a tap.
            TabRow(
                selectedTabIndex = pagerState.currentPage,
                divider = {
                    HorizontalDivider(thickness = 1.dp)
                },
                tabs = {
                    Gen8Tab(
                        title = stringResource(ResourceIds.firstTabTitle),
                        selected = pagerState.currentPage == 0,
                        onClick = {
                            coroutineScope.launch {
                                // scrollToPage suspends, so it runs in the composition-scoped
                                // coroutine scope, which is cancelled when the screen leaves
                                // composition. The jump is not animated.
                                pagerState.scrollToPage(0)
                            }
                        }
                    )
                    Gen8Tab(
                        title = stringResource(ResourceIds.secondTabTitle),
                        selected = pagerState.currentPage == 1,
                        onClick = {
                            coroutineScope.launch {
                                // This works like the first tab but targets page 1, the last page
                                // in the fixed count of 2.
                                pagerState.scrollToPage(1)
                            }
                        }
                    )
                }
            )

            HorizontalPager(state = pagerState) { page ->
                // Reports the page being shown
                LaunchedEffect(page) {
                    // Every page other than 0 takes the second tag, which with a page count of 2
                    // means only page 1.
                    val remoteConfigKey = if (page == 0) {
                        ResourceIds.firstPageTag
                    } else {
                        ResourceIds.secondPageTag
                    }
                    // The chosen value is a string resource id, resolved through the current
                    // context before it is logged.
                    AnalyticsEvents.logInfo(context.getString(remoteConfigKey))
                }
                // Page 0 renders the replay state and every other page renders the home state;
                // retry refreshes the model whose state the page renders.
                AnimationView(
                    windowSizeClass = windowSizeClass,
                    uiState = if (page == 0) norneNiaUiState else homeUiState,
                    onOnfyContentClick = onOnfyContentClick,
                    onContentClick = onContentClick,
                    onShowMoreClick = onShowMoreClick,
                    onRetryClick = if (page == 0) vm::refresh else homeViewModel::refresh,
                )
            }
        }
        // Placed after the weighted column, so it stays at the bottom of the screen below the
        // pager.
        SelectedLineBanner()
    }
}
