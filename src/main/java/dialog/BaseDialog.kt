/*
 * Shows a modal dialog built with Compose. A Dialog window holds a Material surface, and inside it
 * a scrollable column stacks the title, the message and the buttons. The dialog keeps no state of
 * its own; each button only calls the callback passed in, so the caller decides when it closes by
 * no longer composing it.
 */
package dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.theme3.Spacing
import gen8.compose.custom.Gen8Button
import gen8.compose.custom.Gen8OutlinedButton

/**
 * Dialog with a title, a message, a primary button and an optional secondary button
 * shown only when [secondaryButtonLabel] is set.
 */
@Composable
fun BaseDialog(
    title: String,
    message: String,
    onDismiss: () -> Unit,
    primaryButtonLabel: String,
    onPrimaryButtonClick: () -> Unit,
    secondaryButtonLabel: String? = null,
    onSecondaryButtonClick: () -> Unit = onClick@{},
) {
    // Only a back press or a tap outside the dialog reaches onDismiss. Button clicks never call
    // it, so a click handler must close the dialog itself if that is wanted.
    Dialog(onDismissRequest = { onDismiss() }) {
        // Container colour and tonal elevation come from AlertDialogDefaults, and shadow elevation
        // is zero, so only the tonal tint sets the surface off from what lies behind it.
        Surface(
            modifier = Modifier.padding(Spacing.mediumGap),
            shape = MaterialTheme.shapes.extraLarge,
            color = AlertDialogDefaults.containerColor,
            tonalElevation = AlertDialogDefaults.TonalElevation,
            shadowElevation = 0.dp,
        ) {
            // The column has horizontal padding only. verticalScroll lets a long message be
            // scrolled when the content is taller than the window.
            Column(
                modifier =
                    Modifier
                        .padding(horizontal = Spacing.mediumGap)
                        .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The title is the only element with top padding, and that padding makes the gap
                // at the top of the surface.
                Text(
                    text = title,
                    modifier =
                        Modifier
                            .padding(top = Spacing.mediumGap)
                            .align(Alignment.CenterHorizontally),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The 20dp vertical padding spaces the message from the title above and the
                // primary button below.
                Text(
                    text = message,
                    modifier =
                        Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(vertical = 20.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Gen8Button(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { onPrimaryButtonClick() },
                    text = primaryButtonLabel,
                )
                // If the label is null, no secondary button is drawn and onSecondaryButtonClick is
                // never called. Its default is an empty lambda.
                secondaryButtonLabel?.let {
                    Gen8OutlinedButton(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp),
                        onClick = { onSecondaryButtonClick() },
                        text = it,
                    )
                }
                // This spacer adds a bottom gap equal to the title's top padding.
                Spacer(modifier = Modifier.height(Spacing.mediumGap))
            }
        }
    }
}
