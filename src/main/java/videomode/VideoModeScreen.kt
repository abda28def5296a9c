/*
 * Shows a scrollable screen with a formatted description, a section title and two labelled
 * switches, each bound to a boolean setting held by VideoModeViewModel. Flipping a switch writes
 * the new value through the view model and records an analytics action with the value as text. An
 * info event is logged once when the screen first appears. Two navigation helpers share one route
 * string: one navigates to it and the other registers the screen under it.
 */
package videomode

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.base.ResourceIds
import app.core.AnalyticsEvents
import app.extension.navigateIfNotCurrent
import app.theme3.Spacing
import app.ui.common.SwitchWithLabel
import app.ui.common.topBarWithActions

@Composable
fun VideoModeScreen(
    onBackClick: () -> Unit
) {
    // The factory builds the view model from the application's settings provider, and the view
    // model is kept by the current ViewModelStoreOwner, so recomposition reuses the same instance.
    val viewModel: VideoModeViewModel = viewModel(factory = VideoModeViewModel.factory)
    val localContext = LocalContext.current
    // A Unit key runs this effect once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsEvents.logInfo(
            localContext.getString(ResourceIds.Z4)
        )
    }

    // Both flows are StateFlows that already start at false, so the initial value here matches
    // what the flow holds before any setting is read.
    val videoModeFlow = viewModel.getVideoModeFlow().collectAsState(initial = false)
    val otherModeFlow = viewModel.getOtherModeFlow().collectAsState(initial = false)

    Column {
        topBarWithActions(
            stringResource(ResourceIds.Z6),
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding()
        )
        Column(
            Modifier
                .padding(horizontal = Spacing.mediumGap)
                .verticalScroll(rememberScrollState())
        ) {
            // The second string is put into the placeholder of the first; if the first has no
            // placeholder, the second is ignored.
            Text(
                String.format(
                    stringResource(ResourceIds.E8),
                    stringResource(ResourceIds.m)
                ),
                textAlign = TextAlign.Justify,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                stringResource(ResourceIds.H8),
                modifier = Modifier.padding(
                    top = Spacing.xLargeSpacing,
                    bottom = Spacing.mediumGap
                ),
                style = MaterialTheme.typography.titleSmall
            )
            // The switch position comes only from the stored setting, so it moves once the
            // settings LiveData emits the new value. Turning this switch on also turns the other
            // one off in the view model.
            SwitchWithLabel(
                label = stringResource(ResourceIds.F8),
                checked = videoModeFlow.isFirstEnabled,
                onStateChange = {
                    viewModel.setVideoModeEnabled(it)
                    AnalyticsEvents.trackAction(
                        localContext.getString(ResourceIds.s4),
                        it.toString()
                    )
                }
            )
            // This mirrors the switch above: enabling it clears the first setting.
            SwitchWithLabel(
                label = stringResource(ResourceIds.G8),
                checked = otherModeFlow.isSecondEnabled,
                onStateChange = {
                    viewModel.setOtherModeEnabled(it)
                    AnalyticsEvents.trackAction(
                        localContext.getString(ResourceIds.t4),
                        it.toString()
                    )
                }
            )
        }
    }
}

/**
 * Reading the State's value during composition makes the screen recompose whenever the flow emits.
 */
private val State<Boolean>.isFirstEnabled: Boolean
    get() {
        return value

    }

private val State<Boolean>.isSecondEnabled: Boolean
    get() {
        return value

    }

/**
 * This route must match the one in addVideoModeDestination, or navigation finds no destination.
 */
fun NavController.navigateToVideoMode() {
    navigateIfNotCurrent("more_video_mode")
}

/**
 * Registers the video mode screen as a navigation destination.
 */
fun NavGraphBuilder.addVideoModeDestination(
    onBackClick: () -> Unit
) {
    // The NavController must be built from a graph that includes this call, or navigateToVideoMode
    // has no target.
    composable("more_video_mode") {
        VideoModeScreen(
            onBackClick = onBackClick
        )
    }
}
