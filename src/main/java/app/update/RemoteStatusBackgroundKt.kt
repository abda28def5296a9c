/*
 * Renders the update UI driven by UpdateViewModel's flows. uiStateFlow decides between a remote
 * status dialog and launching the Play in-app update flow. downloadStateFlow results are not drawn
 * here: download progress and install errors go back to the caller through onInstallText and
 * onErrorTexts. A finish event from installFlow closes the hosting activity. Each ON_RESUME of the
 * lifecycle owner asks the view model to check for an update again. Analytics events go through
 * CoreSettingsProvider settings whenever a dialog is shown, an update flow is launched or fails,
 * or an install is retried.
 */
package app.update

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.Status
import com.dalrera.android.services.common.api.data.StatusAction
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import app.servicescore.CoreSettingsProvider
import app.privacy3.buttonAllElevation
import androidx.compose.material3.Icon
import androidx.compose.ui.res.painterResource
import app.nps.NpsStrings
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import util.ActivityResolver

private val logger: Logger = LoggerFactory.getLogger(object {}.javaClass.enclosingClass.name)

/**
 * Hosts the update UI; the styling parameters are passed through unchanged to the status dialog
 * buttons.
 */
@Composable
fun RemoteStatusBackground(
    modifier: Modifier = Modifier,
    shape: Shape = ButtonDefaults.shape,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    contentColor: Color = Color.Unspecified,
    elevation: Dp = 0.dp,
    tonalElevation: Dp = AlertDialogDefaults.TonalElevation,
    onInstallText: (String) -> Unit = { _ -> },
    onErrorTexts: (String, String, () -> Unit) -> Unit = { _, _, _ -> }
) {
    val context = LocalContext.current
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so every
    // recomposition and lifecycle callback below talks to the same view model.
    val viewModel: UpdateViewModel = viewModel()

    // Gestion du state de mise à jour
    val updateState = viewModel.uiStateFlow.collectAsState()

    // Affichage du dialog de force update ou de la mise à jour Google si besoin
    when (val status = updateState.value) {
        is UpdateAction.SunRemoteStatus -> {
            // Confirm goes to handleDialogStatus. The dismiss button, back press and outside tap
            // all go to handleBlockingStatus.
            RemoteStatusDialog(
                modifier = modifier,
                status = status.status,
                onConfirmRequest = { viewModel.handleDialogStatus(status.status) },
                onDismissRequest = { viewModel.handleBlockingStatus(status.status) },
                shape = shape,
                colors = colors,
                contentColor = contentColor,
                elevation = elevation,
                tonalElevation = tonalElevation
            )
        }
        is UpdateAction.StartGoogleUpdate -> {
            // onDone receives clearConfigCache, which StartGoogleUpdateFlow calls only after the
            // update flow starts without throwing.
            StartGoogleUpdateFlow(
                manager = viewModel.appUpdateManager,
                data = status,
                onDone = viewModel::clearConfigCache
            )
        }
        else -> {}
    }

    // Suivi de l'état d'installation
    val installState = viewModel.downloadStateFlow.collectAsState()
    // Keyed on the current install state, so each new emission cancels the previous block and runs
    // again with the new value.
    LaunchedEffect(installState.value) {
        when (val state = installState.value) {
            is InstallStateData.GoogleUpdateDownloading -> {
                // Both totals must be positive to show a percentage; otherwise a generic message
                // is shown. This also avoids dividing by zero when the total is unknown. Example:
                // 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25, and integer
                // division truncates.
                val message = if (state.totalBytes > 0 && state.bytesDownloaded > 0) {
                    context.getString(NpsStrings.downloadProgress, (state.bytesDownloaded * 100 / state.totalBytes).toInt())
                } else {
                    context.getString(NpsStrings.downloadInProgress)
                }
                onInstallText(message)
            }
            is InstallStateData.InstallError -> {
                // The trailing lambda is the third argument, a retry action for the caller's error
                // UI. It logs a user-action event and then asks the view model to complete the
                // flexible update.
                onErrorTexts(
                    context.getString(NpsStrings.installMessage),
                    context.getString(NpsStrings.installActionLabel)
                ) {
                    CoreSettingsProvider.getSettings().onEvent(
                        Event.newBuilder()
                            .typeUserAction()
                            .key(context.getString(NpsStrings.googleUpdateEventKey))
                            .value(context.getString(NpsStrings.installActionValue))
                            .build()
                    )
                    viewModel.completeFlexibleUpdate()
                }
            }
            else -> {}
        }
    }

    // Gestion de l'événement de fermeture d'activité lors de l'installation
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once for as long as the composable stays composed; leaving
        // composition cancels the collection.
        viewModel.installFlow.collect { event ->
            when (event) {
                UpdateViewModel.UpdateEvent.FinishActivityEvent -> {
                    // If no activity can be resolved from the context, the event is dropped.
                    ActivityResolver.findActivity(context)?.finish()
                }
            }
        }
    }

    // Gestion du cycle de vie pour relancer la vérification sur ON_RESUME
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a fresh observer and the old one is
    // removed in onDispose.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // A newly added observer on an already resumed lifecycle also receives ON_RESUME,
                // so the check also runs right after first composition.
                Lifecycle.Event.ON_RESUME -> viewModel.checkForUpdate()
                else -> {} /* ignore */
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}


/**
 * Shows a Material alert dialog built from a remote Status and logs a view event for that status.
 */
@Composable
fun RemoteStatusDialog(
    modifier: Modifier = Modifier,
    status: Status,
    onConfirmRequest: () -> Unit,
    onDismissRequest: () -> Unit,
    shape: Shape = ButtonDefaults.shape,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    contentColor: Color = Color.Unspecified,
    elevation: Dp = 0.dp,
    tonalElevation: Dp = AlertDialogDefaults.TonalElevation
) {
    val context = LocalContext.current

    // Keyed on status, so the view event is sent once per distinct status rather than on every
    // recomposition.
    LaunchedEffect(status) {
        CoreSettingsProvider.getSettings().onEvent(
            Event.newBuilder()
                .typeView()
                .key(context.getString(NpsStrings.statusEventKey))
                .value("${status.action.value}")
                .build()
        )
    }

    // Décision d'affichage et de texte du bouton de refus
    val dismissButtonText = status.dismissButtonText
    // A null dismissButtonText yields a null slot, and AlertDialog then renders no dismiss button.
    val dismiss: (@Composable () -> Unit)? = if (dismissButtonText != null) {
        {
            Button(
                onClick = onDismissRequest,
                shape = shape,
                colors = colors,
                elevation = buttonAllElevation(elevation)
            ) {
                Text(text = dismissButtonText, color = contentColor)
            }
        }
    } else {
        null
    }

    // Back press and outside tap close the dialog only for the recommended upgrade mode; any other
    // action keeps it open until a button is pressed.
    val properties = DialogProperties(
        dismissOnBackPress = status.action == StatusAction.ACTION_UPGRADE_MODE_RECOMMENDED,
        dismissOnClickOutside = status.action == StatusAction.ACTION_UPGRADE_MODE_RECOMMENDED)

    // Contenu du Dialog Compose
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Button(
                onClick = onConfirmRequest,
                shape = shape,
                colors = colors,
                elevation = buttonAllElevation(elevation)
            ) {
                Text(text = status.confirmButtonText, color = contentColor)
            }
        },
        modifier = modifier,
        dismissButton = dismiss,
        icon = { Icon(painter = painterResource(id = status.iconResId), contentDescription = null) },
        text = { Text(text = status.text) },
        tonalElevation = tonalElevation,
        properties = properties
    )
}

/**
 * Launches the Play in-app update flow for the given update info and type, then reports success
 * through onDone.
 */
@Composable
private fun StartGoogleUpdateFlow(
    manager: AppUpdateManager,
    data: UpdateAction.StartGoogleUpdate,
    onDone: () -> Unit
) {
    val context = LocalContext.current

    // Keyed on the info and the type, so the flow is relaunched only when one of them changes.
    LaunchedEffect(data.appUpdateInfo, data.appUpdateType) {
        // Without a resolvable activity, nothing is logged or launched.
        val activity = ActivityResolver.findActivity(context) ?: return@LaunchedEffect

        CoreSettingsProvider.getSettings().onEvent(
            Event.newBuilder()
                .typeView()
                .key(context.getString(NpsStrings.googleUpdateEventKey))
                .value(data.kpiValue)
                .build()
        )
        try {
            // The result comes back to the activity under request code 1.
            manager.startUpdateFlowForResult(
                data.appUpdateInfo,
                activity,
                AppUpdateOptions.newBuilder(data.appUpdateType).build(),
                1
            )

            // Reached only if starting the flow did not throw.
            onDone()

        } catch (exc: Exception) {
            // On failure the exception is logged as an error event and onDone is skipped, so the
            // config cache is not cleared.
            CoreSettingsProvider.getSettings().onEvent(
                Event.newBuilder().typeError()
                    .key(context.getString(NpsStrings.googleUpdateEventKey))
                    .value(exc.toString())
                    .addToKvStore(exc)
                    .build()
            )
        }
    }
}
