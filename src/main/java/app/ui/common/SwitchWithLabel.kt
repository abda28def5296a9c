/*
 * Lays out a label, an optional secondary label and a switch in one row. A tap anywhere on the
 * row, or on the switch itself, reports a new state through onStateChange. The component keeps no
 * checked state of its own. The caller must pass the reported value back as checked for the switch
 * to move.
 */
package app.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import app.theme3.Spacing
import gen8.compose.custom.SwitchControl

@Composable
fun SwitchWithLabel(
    modifier: Modifier = Modifier,
    label: String,
    secondaryLabel: String? = null,
    checked: Boolean,
    onStateChange: (newState: Boolean) -> Unit,
) {
    // Remembered so the clickable row keeps one interaction source across recompositions. Together
    // with the null indication below, no ripple is drawn on the row.
    val interactionSource = remember { MutableInteractionSource() }

    Row(
        modifier.padding(
            vertical = Spacing.mediumGap
        ).clickable(
            interactionSource = interactionSource,
            indication = null,
            role = Role.Switch,
            onClick = { onStateChange(!checked) }
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text column all the width the switch leaves, which pushes the switch
        // to the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium
            )
            // When secondaryLabel is null, both the small gap and the second text are left out.
            secondaryLabel?.let {
                Spacer(Modifier.padding(top = Spacing.smallGap))
                Text(
                    text = it,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.secondary,
                )
            }
        }
        Spacer(Modifier.padding(start = Spacing.smallGap))
        SwitchControl(
            checked = checked,
            onCheckedChange = {
                onStateChange(it)
            }
        )
    }

}
