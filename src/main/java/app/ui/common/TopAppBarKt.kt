/*
 * Builds the top app bars shared across screens and the two buttons each bar puts in its actions
 * slot. Each bar shows a single-line title and places CastButton before remoteControlButton among
 * its actions. topBarTitle may show a brand icon before the title. topBarWithActions adds a back
 * arrow and appends icon buttons for the given screen actions. CastButton wraps a platform media
 * route button in an AndroidView and schedules a one-time Cast introductory overlay on it.
 * remoteControlButton watches the device list from its view model and either launches the remote
 * activity directly or opens a menu to pick a device.
 */
package app.ui.common

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.AppStyles
import app.base.ColorResources
import app.base.Dimens
import app.base.ResourceIds
import app.browse.ScreenAction
import app.core.ThemeAttributes
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.welvelia.android.gen8.core.app.cast.CastViewModel
import com.welvelia.android.gen8.core.app.cast.ColoredMediaRouteButton
import com.welvelia.android.gen8.core.app.cast.Gen8MediaRouteActionProvider
import com.welvelia.android.gen8.core.app.remote.RemoteActivity
import com.welvelia.android.gen8.core.app.remote.RemoteControlViewModel
import launcher.TopBarIconProvider

/**
 * Emits nothing unless isCastAvailable returns true. All view setup lives in the AndroidView
 * factory, so it runs when the view is created, not on every recomposition.
 */
@Composable
internal fun CastButton(castViewModel: CastViewModel = viewModel(factory = CastViewModel.factory)) {
    // The cast throws ClassCastException if the composition is not hosted by an Activity. The
    // introductory overlay builder needs the activity itself.
    val activity = LocalContext.current as Activity
    // The application context, not the activity, is passed to
    // CastButtonFactory.setUpMediaRouteButton below.
    val applicationContext = LocalContext.current.applicationContext
    if (castViewModel.isCastAvailable()) {
        // The button is constructed before setTheme is called on viewContext. The color attribute
        // is read afterwards, so it resolves against castButtonTheme. setSingleTime limits the
        // overlay to a single showing. The show call is posted with a 200 ms delay on the button
        // rather than made at once.
        AndroidView(factory = { viewContext ->
            val button = ColoredMediaRouteButton(viewContext)
            viewContext.setTheme(AppStyles.castButtonTheme)
            button.setCastButtonColor(ThemeAttributes.getColorAttr(viewContext, Dimens.castButtonColor))
            CastButtonFactory.setUpMediaRouteButton(applicationContext, button)
            button.dialogFactory = Gen8MediaRouteActionProvider.DialogFactory()
            IntroductoryOverlay.Builder(activity, button)
                .setOverlayColor(ColorResources.castOverlayColor)
                .setTitleText(
                    activity.getString(
                        ResourceIds.castOverlayTitle,
                        activity.getString(ResourceIds.castOverlayTitleArgument),
                    ),
                )
                .setSingleTime().build().apply {
                    // Show the overlay shortly after the button is created
                    button.postDelayed({ show() }, 200)
                }
            button
        })
    }
}

/**
 * Top bar with screen title and action icons
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun topBarTitle(
    title: String,
    modifier: Modifier = Modifier,
) {
    // The title slot is a row holding the optional brand icon followed by the title text. The
    // actions slot always holds the cast button, then the remote control button.
    TopAppBar(
        title = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // When iconRes returns null, no icon or padding is drawn and the text starts at
                // the row's start. Color.Unspecified keeps the icon's own colors, drawn at 32 dp.
                TopBarIconProvider.iconRes()?.let { icon ->
                    // Icon
                    Icon(
                        modifier =
                        Modifier
                            .padding(
                                start = Gen8ThemeAccess.dimens.extraPaddingForBrandIconInToolbar,
                                end = Spacing.mediumGap,
                            )
                            .size(32.dp),
                        painter = painterResource(icon),
                        contentDescription = null,
                        tint = Color.Unspecified,
                    )
                }
                // A title that is too long is cut to one line and ends with an ellipsis.
                Text(
                    text = title,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        },
        actions = {
            CastButton()
            remoteControlButton()
        },
        modifier = modifier,
    )
}

/**
 * Top bar with a navigation button and actions
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun topBarWithActions(
    title: String,
    onNavigationIconClick: () -> Unit,
    modifier: Modifier = Modifier,
    actions: List<ScreenAction> = emptyList(),
) {
    // The first list given is kept for later compositions
    val actionList = remember { actions }
    // The actions appear in this order: cast, remote control, then one icon button per remembered
    // ScreenAction, in list order. Each action button calls that action's own onClick.
    TopAppBar(
        title = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Unlike topBarTitle, this bar draws no brand icon. The back arrow in
                // navigationIcon sits before the title.
                Text(
                    text = title,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        },
        navigationIcon = {
            IconButton(
                onClick = onNavigationIconClick,
                content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
            )
        },
        actions = {
            CastButton()
            remoteControlButton()
            // Action menu
            actionList.forEach { action ->
                IconButton(onClick = action.onClick) { ScreenActionContent(model = action) }
            }
        },
        modifier = modifier,
    )
}

/**
 * The click result depends on how many devices the view model reports. With none, the remote
 * activity opens without a device. With one, it opens for that device. With more, a dropdown opens
 * to choose one.
 */
@Composable
fun remoteControlButton() {
    // viewModel returns the instance held by the current ViewModelStoreOwner, creating it with
    // RemoteControlViewModel.factory only when none exists yet.
    val remoteControlViewModel =
        viewModel<RemoteControlViewModel>(
            factory = RemoteControlViewModel.factory,
        )
    val activity = LocalContext.current as Activity

    // The initial value is an empty list until the LiveData emits. A click before the first
    // emission therefore takes the zero-device branch.
    val devices = remoteControlViewModel.remoteStateLiveData.observeAsState(emptyList())
    // The menu starts closed. This plain remember is not saved across activity recreation.
    val isMenuDisplayed = remember { mutableStateOf(false) }

    // Example: with devices [A], a click launches the remote for A.name. With [A, B], it opens the
    // menu listing A and B. Choosing a menu item closes the menu first and then launches the
    // remote for that device's name.
    IconButton(onClick = {
        when (devices.value.size) {
            0 -> {
                // When no devices are found, launch the remote control activity
                // without a device
                RemoteActivity.launch(activity)
            }
            1 -> {
                // Only one device: open it directly
                RemoteActivity.launch(activity, devices.value[0].name)
            }
            else -> {
                // More than one device
                isMenuDisplayed.value = true
            }
        }
    }, content = { Icon(Icons.Default.PlayArrow, contentDescription = null) })

    // Show menu
    DropdownMenu(
        expanded = isMenuDisplayed.value,
        onDismissRequest = { isMenuDisplayed.value = false },
    ) {
        // Build menu items based on current devices
        devices.value.forEach { remoteModel ->
            DropdownMenuItem(
                text = { RemoteModelText(remoteModel = remoteModel) },
                onClick = {
                    isMenuDisplayed.value = false
                    RemoteActivity.launch(activity, remoteModel.name)
                },
            )
        }
    }
}
