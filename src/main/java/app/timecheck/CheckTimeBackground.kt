/*
 * Shows an alert dialog while a view model reports a time-check error. CheckTimeBackground
 * observes the view model's error flag as Compose state and starts the view model's data
 * collection once, when it enters composition. While the flag is true, it renders CheckTimeDialog
 * and wraps both callbacks so that dismissError is called on the view model before the caller's
 * callback runs. CheckTimeDialog has no state of its own: it passes its styling parameters to
 * Material 3 AlertDialog, and by default a tap outside the dialog does not dismiss it.
 */
package app.timecheck

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.nps.NpsStrings

@Composable
fun CheckTimeBackground(
    modifier: Modifier = Modifier,
    viewModel: CheckTimeViewModel = viewModel(),
    onDismiss: () -> Unit = {},
    onConfirm: () -> Unit = {},
    icon: @Composable (() -> Unit)? = null,
    title: String = stringResource(NpsStrings.checkTimeTitle),
    dialogModifier: Modifier = Modifier,
    text: String = stringResource(NpsStrings.checkTimeMessage),
    buttonModifier: Modifier = Modifier,
    shape: Shape = ButtonDefaults.shape,
    buttonColors: ButtonColors = ButtonDefaults.buttonColors(),
    textColor: Color = Color.Unspecified,
    elevation: Dp = 0.dp,
    tonalElevation: Dp = AlertDialogDefaults.TonalElevation,
    dialogProperties: DialogProperties = DialogProperties(dismissOnClickOutside = false),
) {
    // collectAsState without an initial value only exists for StateFlow, so this reads the flow's
    // current value at once and recomposes on each new emission.
    val isShown by viewModel.checkTimeErrorFlow.collectAsState()

    if (isShown) {
        // Keyed on viewModel and onDismiss, so the wrapper lambda is rebuilt only when either
        // changes. dismissError runs before the caller's onDismiss.
        val onDismissDialog = remember(viewModel, onDismiss) {
            {
                viewModel.dismissError()
                onDismiss()
            }
        }

        // Same keying and ordering as the dismiss wrapper: the view model is told first, then
        // onConfirm runs.
        val onConfirmDialog = remember(viewModel, onConfirm) {
            {
                viewModel.dismissError()
                onConfirm()
            }
        }

        CheckTimeDialog(
            modifier = modifier,
            onDismiss = onDismissDialog,
            onConfirm = onConfirmDialog,
            icon = icon,
            dialogModifier = dialogModifier,
            title = title,
            text = text,
            buttonModifier = buttonModifier,
            shape = shape,
            buttonColors = buttonColors,
            textColor = textColor,
            elevation = elevation,
            tonalElevation = tonalElevation,
            dialogProperties = dialogProperties,
        )
    }

    // Keyed on Unit, so collection starts once when this composable enters composition and is
    // cancelled when it leaves. Passing a different viewModel later does not restart it.
    LaunchedEffect(Unit) {
        viewModel.collectCheckTimeData()
    }
}

@Composable
fun CheckTimeDialog(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit = {},
    onConfirm: () -> Unit = {},
    icon: @Composable (() -> Unit)? = null,
    dialogModifier: Modifier = Modifier,
    title: String = stringResource(NpsStrings.checkTimeTitle),
    text: String = stringResource(NpsStrings.checkTimeMessage),
    buttonModifier: Modifier = Modifier,
    shape: Shape = ButtonDefaults.shape,
    buttonColors: ButtonColors = ButtonDefaults.buttonColors(),
    textColor: Color = Color.Unspecified,
    elevation: Dp = 0.dp,
    tonalElevation: Dp = AlertDialogDefaults.TonalElevation,
    dialogProperties: DialogProperties = DialogProperties(dismissOnClickOutside = false),
) {
    val onDismissRequest = remember(onDismiss) { onDismiss }

    // onDismissRequest fires on back press. With the default dialogProperties, taps outside the
    // dialog do not trigger it, so the dialog closes only through these callbacks.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Button(
                onClick = onConfirm,
                modifier = buttonModifier,
                shape = shape,
                colors = buttonColors,
                elevation = ButtonDefaults.buttonElevation(elevation),
            ) {
                // The button label always comes from the string resource. Callers can change only
                // its color.
                Text(text = stringResource(NpsStrings.checkTimeButton), color = textColor)
            }
        },
        modifier = modifier,
        icon = icon,
        title = {
            Text(
                text = title,
                modifier = dialogModifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
            )
        },
        text = {
            Text(
                text = text,
                textAlign = TextAlign.Center,
            )
        },
        tonalElevation = tonalElevation,
        properties = dialogProperties,
    )
}
