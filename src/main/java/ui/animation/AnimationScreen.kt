/*
 * Builds the animation screen. The entry composable gets HomeViewModel from its factory, records a
 * screen view, loads the given menu, and then passes everything to renderAnimationContent. That
 * function collects the view model's uiState as AnimationUiState and draws a top bar above
 * AnimationView. Click callbacks pass through unchanged, and retry is tied to viewModel.refresh.
 * Because renderAnimationContent takes the view model as a parameter, it can be called with a view
 * model created somewhere else.
 */
package ui.animation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.ResourceIds
import app.core.AnalyticsEvents
import app.ui.common.topBarWithActions
import app.content.LayoutType
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

@Composable
fun renderAnimationScreen(
    windowSizeClass: WindowSizeClass,
    menuId: String,
    title: String,
    onOnfyContentClick: (Channel, Program?) -> Unit,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (String, Action, LayoutType) -> Unit,
    onBackClick: () -> Unit
) {
    // viewModel() returns the instance kept by the current ViewModelStoreOwner, so recompositions
    // reuse the same HomeViewModel instead of creating a new one.
    val viewModel: HomeViewModel =
        viewModel(factory = HomeViewModel.FACTORY)
    val context = LocalContext.current
    // With Unit as its key, this effect runs once each time the screen enters composition, not on
    // every recomposition, so tracking and menu loading are not repeated.
    LaunchedEffect(Unit) {
        AnalyticsEvents.trackView(context.getString(ResourceIds.animation_tracking_screen))
        viewModel.loadMenu(menuId)
    }
    renderAnimationContent(
        windowSizeClass = windowSizeClass,
        viewModel = viewModel,
        title = title,
        onOnfyContentClick = onOnfyContentClick,
        onContentClick = onContentClick,
        onShowMoreClick = onShowMoreClick,
        onBackClick = onBackClick,
        onRetryClick = viewModel::refresh
    )
}

@Composable
fun renderAnimationContent(
    windowSizeClass: WindowSizeClass,
    viewModel: HomeViewModel,
    title: String,
    onOnfyContentClick: (Channel, Program?) -> Unit,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (String, Action, LayoutType) -> Unit,
    onBackClick: () -> Unit,
    onRetryClick: () -> Unit
) {
    // Each new value emitted by uiState triggers a recomposition with the latest AnimationUiState.
    val uiState: AnimationUiState by viewModel.uiState.collectAsState()
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // statusBarsPadding keeps the top bar below the system status bar, and its navigation icon
        // calls onBackClick.
        topBarWithActions(
            title = title,
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding()
        )
        // AnimationView receives every callback except back navigation, which only the top bar
        // handles.
        AnimationView(
            windowSizeClass = windowSizeClass,
            uiState = uiState,
            onOnfyContentClick = onOnfyContentClick,
            onContentClick = onContentClick,
            onShowMoreClick = onShowMoreClick,
            onRetryClick = onRetryClick
        )
    }
}
