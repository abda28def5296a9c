/*
 * Shows a modal Compose dialog with a centered title, an optional message and a spinning progress
 * indicator while work runs. The dialog cannot close itself, so the caller hides it by no longer
 * calling this function in composition.
 */
package dialog

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.theme3.Spacing

@Composable
fun progressBlockingDialog(
    title: String,
    message: String? = null,
) = Dialog(
    // The dialog cannot be dismissed by the user
    onDismissRequest = {},
    properties =
        DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        ),
) {
    // The container color and tonal elevation come from AlertDialogDefaults, so this box looks
    // like a standard Material 3 alert dialog.
    Surface(
        modifier = Modifier.padding(Spacing.mediumGap),
        shape = MaterialTheme.shapes.extraLarge,
        color = AlertDialogDefaults.containerColor,
        tonalElevation = AlertDialogDefaults.TonalElevation,
    ) {
        // Vertical scrolling keeps a long message reachable when the window is too short to show
        // the whole column.
        Column(
            modifier =
                Modifier
                    .padding(horizontal = Spacing.mediumGap)
                    .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                modifier =
                    Modifier
                        .padding(top = Spacing.mediumGap)
                        .align(alignment = Alignment.CenterHorizontally),
                textAlign = TextAlign.Center,
                text = title,
                style = MaterialTheme.typography.titleMedium,
            )
            // With a null message, neither the text nor its 20dp padding is drawn, so the spinner
            // sits right under the title.
            if (message != null) {
                Text(
                    modifier =
                        Modifier
                            .align(alignment = Alignment.CenterHorizontally)
                            .padding(vertical = 20.dp),
                    textAlign = TextAlign.Center,
                    text = message,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // With no progress value given, the indicator spins without end rather than showing
            // how much is done.
            CircularProgressIndicator(
                modifier = Modifier.padding(vertical = 20.dp),
            )
            // The column pads only its sides, so this spacer supplies the bottom gap.
            Spacer(Modifier.height(Spacing.mediumGap))
        }
    }
}
