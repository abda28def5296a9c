/*
 * Shows a full-width banner for the currently selected line, read from a view model's state flow,
 * and draws nothing while no line is selected. The private composable parses the line's status and
 * decides whether to draw anything. When the reason flag is off it always draws the line's label.
 * When the flag is on it draws only for suspended or terminated lines and adds a reason text under
 * the label. Because the state is collected, the banner recomposes whenever the selection changes.
 */
package line.banner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.ResourceIds
import com.dalrera.android.tv.authent.model.VinciLine
import app.status.AccountStatusParser
import app.status.LineStatus
import app.theme3.Spacing

@Composable
fun SelectedLineBanner(modifier: Modifier = Modifier, showAccountStatusReason: Boolean = false) {
    // The view model is scoped to the nearest ViewModelStoreOwner, and the factory supplies the
    // application's line selection manager.
    val viewModel: SelectedLineViewModel = viewModel(factory = SelectedLineViewModel.factory)
    val line by viewModel.line.collectAsState()

    // Nothing is shown until a line has been selected
    line?.let {
        // fillMaxWidth is chained onto the caller's modifier, so the banner spans the width even
        // when no modifier is passed.
        SelectLineBanner(it, showAccountStatusReason, modifier.fillMaxWidth())
    }
}

@Composable
private fun SelectLineBanner(line: VinciLine, showAccountStatusReason: Boolean, modifier: Modifier = Modifier) {
    val accountStatus = AccountStatusParser.parseAccountStatus(line.status)
    // Example: with the flag false, any status is shown; with the flag true and an active status,
    // nothing is drawn; with the flag true and SUSPENDED, the label and the suspended reason are
    // drawn.
    if ((!showAccountStatusReason || (accountStatus == LineStatus.SUSPENDED || accountStatus == LineStatus.TERMINATED))) {
        val context = LocalContext.current
        Row(
            modifier = modifier
                .background(MaterialTheme.colorScheme.outlineVariant)
                .requiredHeightIn(min = 48.dp)
        ) {
            // weight(1f) gives the column the row's full width, and it is centred vertically
            // within the row's minimum 48dp height.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .align(Alignment.CenterVertically)
                    .padding(horizontal = Spacing.mediumGap, vertical = Spacing.smallGap)
            ) {
                val text = line.getUiLabel(context)
                Text(text = text, style = MaterialTheme.typography.bodyMedium)
                if (showAccountStatusReason) {
                    // Inside the outer check only SUSPENDED or TERMINATED can reach here, so the
                    // null branch adds no second text.
                    val reason = when (accountStatus) {
                        LineStatus.SUSPENDED -> stringResource(ResourceIds.lineSuspendedReason)
                        LineStatus.TERMINATED -> stringResource(ResourceIds.lineTerminatedReason)
                        else -> null
                    }
                    reason?.let { text ->
                        Text(modifier = Modifier.padding(top = 4.dp), text = text, style = MaterialTheme.typography.labelLarge)
                    }
                }
            }
        }
    }
}
