/*
 * Draws the home screen as a column, with a title bar at the top, the animation content in the
 * space below it and a selected line banner at the bottom. It gets HomeViewModel through its
 * factory, renders the view model's uiState, and asks the view model to load content each time the
 * lifecycle reaches ON_RESUME. The retry action calls refresh, which in HomeViewModel runs the
 * same loading. A screen analytics event is logged when the screen first enters composition.
 */
package app.home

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
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.ResourceIds
import app.content.LayoutType
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import app.core.AnalyticsEvents
import app.ui.common.OnLifecycleEvent
import app.ui.common.topBarTitle
import line.banner.SelectedLineBanner
import org.slf4j.LoggerFactory
import ui.animation.AnimationView

private val logger = LoggerFactory.getLogger("HomeScreen")

@Composable
fun HomeScreen(
    windowSizeClass: WindowSizeClass,
    onOnfyContentClick: (channel: Channel, program: Program?) -> Unit,
    onContentClick: (content: Content) -> Unit,
    onShowMoreClick: (title: String, action: Action, layout: LayoutType) -> Unit,
) {
    // The factory is needed because HomeViewModel takes constructor dependencies. Every
    // recomposition within the same ViewModelStoreOwner gets back the same instance.
    val viewModel: HomeViewModel = viewModel(factory = HomeViewModel.factory)

    val context = LocalContext.current
    // Analytics - Display screen one event
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so the event fires on first composition and not again on
        // recomposition.
        AnalyticsEvents.logInfo(context.getString(ResourceIds.home_analytics_screen))
    }

    val uiState by viewModel.uiState.collectAsState()

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        topBarTitle(
            stringResource(id = ResourceIds.home_top_bar_title),
            modifier = Modifier.statusBarsPadding()
        )

        // weight(1.0f) gives this view all the height that the title and the banner leave, which
        // keeps the banner at the bottom.
        AnimationView(
            windowSizeClass = windowSizeClass,
            uiState = uiState,
            onOnfyContentClick = onOnfyContentClick,
            onContentClick = onContentClick,
            onShowMoreClick = onShowMoreClick,
            onRetryClick = {
                viewModel.refresh()
            },
            modifier = Modifier.weight(1.0f)
        )

        SelectedLineBanner(
            showAccountStatusReason = true,
        )
    }
    OnLifecycleEvent(LocalLifecycleOwner.current) { _, event ->
        when (event) {
            Lifecycle.Event.ON_CREATE -> {}
            Lifecycle.Event.ON_START -> {}
            // Resume covers both the first display and every return to the screen, so content
            // reloads each time. All other events are ignored.
            Lifecycle.Event.ON_RESUME -> viewModel.loadContent()
            Lifecycle.Event.ON_PAUSE -> {}
            Lifecycle.Event.ON_STOP -> {}
            Lifecycle.Event.ON_DESTROY -> {}
            Lifecycle.Event.ON_ANY -> {}
        }
    }
}
