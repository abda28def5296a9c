/*
 * Shows a screen that lists connected devices and lets the user confirm deleting one. The
 * navigation route reads an optional header string resource id and hands it to
 * ConnectedDevicesScreen. That screen reads DevicesViewModel state and shows a loading indicator,
 * an error text or the device list. Tapping a row's delete icon stores the device id in saveable
 * state, which opens ConfirmDeleteDeviceDialog. Confirming clears the id and calls fetchDevice on
 * an IO coroutine, which posts a notification on failure or turns off DeviceCacheViewModel caching
 * on success; cancelling only clears the id.
 */
package app.devices2

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import app.core.AnalyticsEvents

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import com.dalrera.android.services.common.api.data.DataResult

import app.device2.AsgardDeviceState
import app.device2.Device2

import dialog.BaseDialog

import gen8.compose.custom.LoadingIndicator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.extension.navigateIfNotCurrent

import notification.NotificationConfig

import app.base.ColorResources
import app.base.Drawables
import app.base.LinePlurals
import app.base.ResourceIds

import app.browse.TopAppBarState

import app.theme3.Spacing

import app.ui.common.topBarWithActions

private val logger: Logger = LoggerFactory.getLogger("ConnectedDevicesScreen")

/**
 * Registers the destination with an optional headerResId query argument that defaults to 0, so a
 * missing argument makes the screen show the device count instead of a custom header. The back
 * callback is wrapped in WithTopAppBar, so this route always draws the top bar.
 */
fun NavGraphBuilder.moreConnectedDevicesRoute(onBackClick: () -> Unit) {
    composable(
        route = "more_connected_devices?headerResId={headerResId}",
        arguments = listOf(navArgument("headerResId") { defaultValue = 0 })
    ) { backStackEntry ->
        ConnectedDevicesScreen(
            headerResId = backStackEntry.arguments?.getInt("headerResId") ?: 0,
            screenType = TopAppBarState.WithTopAppBar(onBackClick)
        )
    }
}

/**
 * Navigates by the bare route without the query part, so headerResId takes its default of 0 and
 * the header falls back to the device count.
 */
fun NavController.navigateToConnectedDevices() {
    navigateIfNotCurrent("more_connected_devices")
}

/**
 * Dismissing the dialog and pressing its secondary button both call onCancelClick, so tapping
 * outside behaves exactly like Cancel.
 */
@Composable
fun ConfirmDeleteDeviceDialog(onConfirmClick: () -> Unit, onCancelClick: () -> Unit) {
    BaseDialog(
        title = stringResource(id = ResourceIds.deleteDeviceDialogTitle),
        message = stringResource(id = ResourceIds.deleteDeviceDialogMessage),
        onDismiss = { onCancelClick() },
        primaryButtonLabel = stringResource(id = ResourceIds.deleteDeviceDialogConfirm),
        onPrimaryButtonClick = { onConfirmClick() },
        secondaryButtonLabel = stringResource(id = ResourceIds.cancel),
        onSecondaryButtonClick = { onCancelClick() }
    )
}


/**
 * A headerResId of 0 means there is no custom header. Only a WithTopAppBar screenType draws the
 * top bar; any other state leaves it out.
 */
@Composable
fun ConnectedDevicesScreen(
    @StringRes headerResId: Int,
    screenType: TopAppBarState
) {
    // viewModel returns the instance already held by the current ViewModelStoreOwner, so
    // recompositions reuse the same view models instead of building new ones.
    val devicesViewModel: DevicesViewModel = viewModel(factory = DevicesViewModel.factory)
    val deviceCacheViewModel: DeviceCacheViewModel = viewModel(factory = DeviceCacheViewModel.factory)

    val context = LocalContext.current

    // Keyed on Unit, so the analytics message is logged once when the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(key1 = Unit) {
        AnalyticsEvents.logInfo(context.getString(ResourceIds.connectedDevicesLogMessage))
    }

    val uiState: DevicesUiState = devicesViewModel.uiState

    // rememberSaveable keeps the pending device id across configuration changes, so an open
    // confirmation dialog comes back after rotation; null means no dialog.
    var selectedDeviceId by rememberSaveable {
        mutableStateOf<String?>(value = null)
    }

    Column {

        if (screenType is TopAppBarState.WithTopAppBar) {
            topBarWithActions(
                title = stringResource(id = ResourceIds.connectedDevicesTitle),
                onNavigationIconClick = screenType.onBackClick,
                modifier = Modifier
                    .statusBarsPadding()
            )
        }

        // Loading is checked before error, so the list is shown only when neither flag is set.
        if (uiState.isLoading) {
            LoadingIndicator()
        } else if (uiState.inError) {
            Text(
                modifier = Modifier.padding(horizontal = Spacing.mediumGap),
                text = stringResource(id = ResourceIds.connectedDevicesLoadError),
                style = MaterialTheme.typography.bodyMedium
            )
        } else {
            // This scope belongs to the list branch. If uiState switches to loading or error while
            // a delete request runs, the branch leaves composition and the launched coroutine is
            // cancelled.
            val coroutineScope = rememberCoroutineScope()

            LazyColumn(
                modifier = Modifier.padding(start = Spacing.mediumGap),
                contentPadding = PaddingValues(vertical = Spacing.mediumGap)
            ) {

                item {
                    // A nonzero resource id shows that custom title in titleSmall; otherwise the
                    // count text is shown in bodyMedium.
                    if (headerResId != 0) {
                        Text(
                            modifier = Modifier.padding(end = Spacing.mediumGap, bottom = 10.dp),
                            text = stringResource(id = headerResId),
                            style = MaterialTheme.typography.titleSmall
                        )
                    } else {
                        // The size is passed both as the plural selector and as the format
                        // argument; for example, 3 devices picks the form for 3 and inserts 3 into
                        // it.
                        Text(
                            modifier = Modifier.padding(end = Spacing.mediumGap, bottom = 10.dp),
                            text = pluralStringResource(
                                id = LinePlurals.connectedDevicesCount,
                                count = uiState.devices.size,
                                uiState.devices.size
                            ),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }

                // A row only reports its id upward; no deletion starts until the dialog is
                // confirmed.
                items(uiState.devices) { device ->
                    DeviceItem(device, onDeviceSelected = { deviceId ->
                        selectedDeviceId = deviceId
                    })
                }
            }

            // The dialog is shown whenever an id is stored. The error text is resolved here
            // because stringResource is composable and cannot be called inside the coroutine.
            selectedDeviceId?.let { deviceId ->
                val errorMessage = stringResource(id = ResourceIds.deleteDeviceError)
                ConfirmDeleteDeviceDialog(
                    onConfirmClick = {
                        coroutineScope.launch(Dispatchers.IO) {
                            // Clearing the id first closes the dialog right away, before the
                            // request returns, so the dialog cannot be confirmed twice for the
                            // same tap.
                            selectedDeviceId = null
                            // Only the Failure and Success results are handled; the result value
                            // itself is not kept.
                            when (devicesViewModel.fetchDevice(deviceId)) {
                                is DataResult.Failure -> {
                                    // On failure the user gets a system notification with the
                                    // error text rather than an on-screen message.
                                    devicesViewModel.dispatchNotification(
                                        notificationModel = NotificationConfig()
                                            .setTitle(errorMessage)
                                            .setSmallIconAndColor(
                                                ColorResources.notificationColor,
                                                Drawables.notificationIcon
                                            )
                                    )
                                }

                                is DataResult.Success<*> -> {
                                    // On success, caching is turned off on the shared
                                    // DeviceCacheViewModel; nothing else on this screen changes.
                                    deviceCacheViewModel.isCacheEnabled = false
                                }
                            }
                        }

                    },
                    onCancelClick = {
                        selectedDeviceId = null
                    }
                )
            }
        }
    }
}

/**
 * The name takes all remaining width through weight and is cut to one ellipsized line, leaving a
 * fixed 48dp slot at the end for the action.
 */
@Composable
private fun DeviceItem(device: Device2, onDeviceSelected: (String) -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(
            text = device.deviceName,
            modifier = Modifier.fillMaxWidth().weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium
        )
        // While a device is DELETING, the spinner replaces the icon, so that device cannot be
        // selected again.
        when (device.deleteStatus) {
            AsgardDeviceState.DELETING -> {
                // The 48dp size with 10dp padding leaves a 28dp spinner, keeping the same outer
                // size as the icon slot so the row does not shift.
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(48.dp)
                        .padding(10.dp),
                    strokeWidth = 2.dp
                )
            }

            else -> {
                // clickable comes before size and padding, so the whole 48dp square is tappable
                // while the 18dp padding draws a 12dp icon.
                Icon(
                    painter = painterResource(id = Drawables.deleteIcon),
                    contentDescription = stringResource(id = ResourceIds.deleteDeviceDescription),
                    modifier = Modifier
                        .clickable { onDeviceSelected(device.deviceId) }
                        .size(48.dp)
                        .padding(18.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}
