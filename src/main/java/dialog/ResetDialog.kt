/*
 * Shows a modal card with a title, a message, a labelled switch and two full-width buttons, and
 * logs a view event when it appears. The switch value lives only inside this composable. It
 * reaches the caller only through onResetClick, when the filled button is pressed. Closing the
 * dialog is left to the caller, through whichever of the three callbacks fires.
 */
package dialog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.base.ResourceIds
import app.core.AnalyticsEvents
import app.theme3.Spacing
import gen8.compose.custom.SwitchControl
import gen8.compose.custom.Gen8Button
import gen8.compose.custom.Gen8OutlinedButton

@Composable
fun ResetDialog(
    onDismiss: () -> Unit,
    onResetClick: (Boolean) -> Unit,
    onCancelClick: () -> Unit
) {
    // Starts as true, so pressing the filled button without touching the switch passes true. The
    // value survives recomposition but not leaving composition, so each fresh showing starts at
    // true again.
    var checkedState by remember { mutableStateOf(true) }
    val context = LocalContext.current
    
    // The constant Unit key runs this once per entry into composition, so recompositions caused by
    // toggling the switch do not log the view again.
    LaunchedEffect(key1 = Unit) {
        AnalyticsEvents.trackView(context.getString(ResourceIds.n5))
    }
    
    // The request only forwards to onDismiss and does not hide anything here, so the caller must
    // stop composing this dialog for it to close.
    Dialog(
        onDismissRequest = { onDismiss() },
    ) {
        Surface(
            modifier = Modifier.padding(all = Spacing.mediumGap),
            shape = MaterialTheme.shapes.extraLarge,
            color = AlertDialogDefaults.containerColor,
            tonalElevation = AlertDialogDefaults.TonalElevation,
        ) {
            Column(
                modifier = Modifier.padding(all = Spacing.mediumGap),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    text = stringResource(id = ResourceIds.g7),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(vertical = 20.dp),
                    text = stringResource(id = ResourceIds.q7),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // weight(1f) gives the label all width the switch does not need, pushing the
                    // switch to the end. Tapping the label flips the same state the switch writes,
                    // so both toggle it.
                    Text(text = stringResource(id = ResourceIds.r7),
                        modifier = Modifier
                            .weight(1f)
                            .clickable {
                                checkedState = !checkedState
                            },
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // The switch is controlled: it shows checkedState and writes each new value
                    // back to it.
                    SwitchControl(
                        checked = checkedState,
                        onCheckedChange = {
                            checkedState = it
                        }
                    )
                }
                // Reads checkedState at click time; after one tap on the label from the initial
                // state, onResetClick receives false.
                Gen8Button(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                    onClick = { onResetClick(checkedState) },
                    text = stringResource(id = ResourceIds.p7))

                // Calls only onCancelClick, not onDismiss, so the caller must handle closing for
                // this path separately.
                Gen8OutlinedButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp),
                    onClick = {
                        onCancelClick()
                    },
                    text = stringResource(id = ResourceIds.x))
            }
        }
    }
}
