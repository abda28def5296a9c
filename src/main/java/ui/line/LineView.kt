/*
 * Renders an account line as a label plus a one-line status caption chosen from the line's parsed
 * status, and can wrap that in a selectable radio-button row. LineView gets the VinciLine from
 * LineWithExtras, parses its status and passes it to one private caption composable per case. All
 * captions share the same start and top padding, so they line up under the label.
 * SelectableLineView makes the whole row one selectable target and reports the underlying
 * VinciLine to its caller.
 */
package ui.line

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import app.base.LinePlurals
import app.base.ResourceIds
import app.line.LineWithExtras
import app.status.AccountStatusParser
import app.status.LineStatus
import app.theme3.Spacing
import com.dalrera.android.tv.authent.model.VinciLine
import gen8.compose.custom.RadioButtonControl

@Composable
fun LineView(
    line: LineWithExtras,
    modifier: Modifier = Modifier
) {
    // The Context is passed to getUiLabel to build the line's displayed name.
    val context = LocalContext.current
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        val vinciLine = line.getLine()
        // Line name
        Text(
            text = vinciLine.getUiLabel(context),
            modifier = Modifier.padding(start = 16.dp),
            style = MaterialTheme.typography.bodyMedium
        )
        // Line status
        when (AccountStatusParser.parseAccountStatus(vinciLine.status)) {
            // The count comes from getPurchasesCountIfLandLineTerminated, and TerminatedLine shows
            // the purchase message only when that count is above zero.
            LineStatus.TERMINATED -> TerminatedLine(withPurchaseCount = line.getPurchasesCountIfLandLineTerminated())
            LineStatus.SUSPENDED -> SuspendedLine()
            LineStatus.PENDING -> PendingLine()
            LineStatus.PROSPECT -> ProspectLine()
            else -> {
                if (vinciLine.tv) {
                    // ...has options
                    var options = stringResource(id = ResourceIds.lineOptionTv)
                    // The nPVR option is checked only for land lines, so other VinciLine kinds
                    // show the TV option alone.
                    if (vinciLine is VinciLine.VinciLandLine && vinciLine.npvr) {
                        // Line has nPVR
                        if (options.isNotBlank()) {
                            // The separator is added only when the TV label is not blank, so a
                            // blank TV string gives just the nPVR label with no leading comma.
                            options += ", "
                        }
                        options += stringResource(id = ResourceIds.lineOptionNpvr)
                    }
                    LineWithOptions(options = options)
                } else {
                    // No TV: shown like a prospect line
                    ProspectLine()
                }
            }
        }
    }
}

@Composable
private fun LineWithOptions(options: String, modifier: Modifier = Modifier) {
    // The combined options text is a format argument of the lineWithOptions resource rather than
    // shown on its own.
    Text(
        text = stringResource(id = ResourceIds.lineWithOptions, options),
        modifier = modifier
            .padding(start = 16.dp)
            .padding( top = 4.dp),
        style = MaterialTheme.typography.bodySmall
    )
}

@Composable
private fun PendingLine(modifier: Modifier = Modifier) {
    Text(
        text = stringResource(id = ResourceIds.linePending),
        modifier = modifier
            .padding(start = 16.dp)
            .padding(top = 4.dp),
        style = MaterialTheme.typography.bodySmall
    )
}

@Composable
private fun ProspectLine(modifier: Modifier = Modifier) {
    Text(
        text = stringResource(id = ResourceIds.lineProspect),
        modifier = modifier
            .padding(start = 16.dp)
            .padding(top = 4.dp),
        style = MaterialTheme.typography.bodySmall
    )
}

@Composable
fun SelectableLineView(
    line: LineWithExtras,
    selected: Boolean,
    onLineSelected: (VinciLine) -> Unit,
    modifier: Modifier = Modifier
) {
    // Modifier order matters: the 8dp bottom padding comes before selectable, so it stays outside
    // the click and ripple area. The horizontal padding comes after, so it stays inside that area.
    // requiredHeightIn enforces the 56dp minimum even when the parent offers less.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .requiredHeightIn(min = 56.dp)
            .padding(bottom = 8.dp)
            .selectable(
                selected = selected,
                role = Role.RadioButton,
                onClick = { onLineSelected(line.getLine()) }
            )
            .padding(horizontal = Spacing.mediumGap),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null onClick leaves the click and the radio-button semantics to the row's selectable,
        // so tapping anywhere in the row selects the line once.
        RadioButtonControl(
            selected = selected,
            onClick = null,
        )
        LineView(line = line)
    }
}

@Composable
private fun SuspendedLine(modifier: Modifier = Modifier) {
    // Suspended and terminated captions use labelMedium, while the other captions use bodySmall.
    Text(
        text = stringResource(id = ResourceIds.lineSuspended),
        modifier = modifier
            .padding(start = 16.dp)
            .padding(top = 4.dp),
        style = MaterialTheme.typography.labelMedium
    )
}

@Composable
private fun TerminatedLine(withPurchaseCount: Int, modifier: Modifier = Modifier) {
    // With a count of 3, the plural form for 3 is picked and 3 is formatted into it; a count of
    // zero or below uses the plain terminated text.
    val text = if (withPurchaseCount > 0) {
        pluralStringResource(
            id = LinePlurals.lineTerminatedPurchases,
            count = withPurchaseCount,
            formatArgs = *arrayOf(withPurchaseCount)
        )
    } else {
        stringResource(id = ResourceIds.lineTerminated)
    }
    Text(
        text = text,
        modifier = modifier
            .padding(start = 16.dp)
            .padding(top = 4.dp),
        style = MaterialTheme.typography.labelMedium
    )
}
