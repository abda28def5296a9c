/*
 * Builds a download settings screen in Jetpack Compose and registers it as a navigation
 * destination. DownloadSettingsScreen gets a SettingsViewModel and logs an analytics event when it
 * first enters composition. It then observes three LiveData streams: two boolean flags bound to
 * switches that write back through the view model, and a nullable AppRalreZa value. Once that
 * value arrives, DownloadStorageSection shows a progress bar and three colored legend rows through
 * StorageLegend. addDownloadSettingsRoute and navigateToDownloadSettings build the same route
 * string from their from argument, so both must get matching values.
 */
package app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.base.ResourceIds
import app.browse.TopAppBarState
import app.core.AnalyticsEvents
import app.ralreza.AppRalreZa
import app.extension.navigateIfNotCurrent
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import app.ui.common.SwitchWithLabel
import app.ui.common.topBarWithActions
import ui.download.DownloadStorageProgress
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("DownloadSettingsScreen")

@Composable
fun DownloadSettingsScreen(screenType: TopAppBarState) {
    // The factory-based viewModel call returns the instance held by the nearest
    // ViewModelStoreOwner, so recompositions reuse one view model instead of creating a new one
    // each time.
    val viewModel: SettingsViewModel = viewModel(factory = SettingsViewModel.getFactory())

    val context = LocalContext.current

    // Keyed on Unit, so the event is logged once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsEvents.logInfo(context.getString(ResourceIds.R4))
    }

    // No initial value is given, so appRalreZa is null until the LiveData emits, and the storage
    // section stays hidden until then.
    val appRalreZa by viewModel.observeDevices(context).observeAsState()
    // The false initial value lets the switches render unchecked before the first emission instead
    // of taking a nullable state.
    val isSecondFlagOn by viewModel.getSecondFlag().observeAsState(initial = false)
    val isFirstFlagOn by viewModel.getFirstFlag().observeAsState(initial = false)

    Column {
        // Only the WithTopAppBar variant carries onBackClick, so any other state renders the
        // content without a top bar.
        if (screenType is TopAppBarState.WithTopAppBar) {
            topBarWithActions(
                stringResource(ResourceIds.P6),
                onNavigationIconClick = screenType.onBackClick,
                modifier = Modifier.statusBarsPadding(),
            )
        }
        // Only this inner column scrolls, which keeps the top bar fixed above the content.
        Column(
            Modifier
                .padding(Spacing.mediumGap)
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                text = stringResource(ResourceIds.W1),
                style = MaterialTheme.typography.bodyMedium
            )

            Text(
                text = stringResource(ResourceIds.V1),
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(top = Spacing.xLargeSpacing, bottom = Spacing.mediumGap)
            )

            // The switch's checked state comes only from the observed LiveData, so a toggle shows
            // after the view model emits the new value.
            SwitchWithLabel(
                label = stringResource(ResourceIds.R1),
                secondaryLabel = stringResource(ResourceIds.S1),
                checked = isSecondFlagOn,
                onStateChange = { viewModel.setSecondFlag(it) }
            )
            SwitchWithLabel(
                label = stringResource(ResourceIds.U1),
                secondaryLabel = stringResource(ResourceIds.T1),
                checked = isFirstFlagOn,
                onStateChange = { viewModel.setFirstFlag(it) }
            )

            if (appRalreZa != null) {
                // The !! is needed because a delegated property cannot be smart cast after the
                // null check. Each read goes through getValue again.
                DownloadStorageSection(appRalreZa!!)
            }
        }
    }
}

@Composable
fun DownloadStorageSection(appRalreZa: AppRalreZa, modifier: Modifier = Modifier) {

    Column(
        modifier = modifier
    ) {
        Text(
            text = stringResource(ResourceIds.Z1),
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(top = Spacing.xLargeSpacing, bottom = Spacing.mediumGap),
        )

        DownloadStorageProgress(appRalreZa)

        Spacer(modifier = Modifier.padding(top = Spacing.mediumGap))

        // The legend colors are tertiary for used space, brand for app space and brand at 20
        // percent alpha for available space.
        StorageLegend(MaterialTheme.colorScheme.tertiary,appRalreZa.usedSpaceLabel)
        StorageLegend(Gen8ThemeAccess.colors.brand,appRalreZa.appSpaceLabel)
        StorageLegend(Gen8ThemeAccess.colors.brand.copy(alpha = 0.2f),appRalreZa.availableSpaceLabel)
    }
}

@Composable
private fun StorageLegend(
    color: Color,
    label: String
) {
    Row(
        modifier = Modifier.padding(top = Spacing.smallGap),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed 10 dp square swatch filled with the legend color, centered vertically against
        // the label.
        Box(
            modifier = Modifier
                .size(10.dp)
                .background(color)
        )
        Spacer(modifier = Modifier.padding(start = Spacing.mediumGap))
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

fun NavGraphBuilder.addDownloadSettingsRoute(
    from: String,
    onBackClick: () -> Unit,
) {
    // The route embeds from, so from = "home" registers "download_settings_home". Each distinct
    // from value needs its own call to register its destination.
    composable(route = "download_settings_$from") {
        DownloadSettingsScreen(screenType = TopAppBarState.WithTopAppBar(onBackClick))
    }
}

fun NavController.navigateToDownloadSettings(from: String) {
    // The same prefix is used here, so the from value must equal one passed to
    // addDownloadSettingsRoute for the route to match a registered destination.
    navigateIfNotCurrent("download_settings_$from")
}
