/*
 * Renders one password rule as a row: a small state icon, then the rule's label in the remaining
 * width. The icon and its tint are both taken from the rule's state through the current composer.
 */
package app.password.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

@Composable
fun PasswordRuleView(
    model: PasswordRuleUiModel,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyMedium
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(space = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RuleStateIcon(stateId = model.state)
        Text(
            text = model.label,
            modifier = Modifier.weight(weight = 1f),
            style = style
        )
    }
}

@Composable
private fun RuleStateIcon(stateId: RuleState, modifier: Modifier = Modifier) {
    Icon(
        painter = painterResource(id = stateId.getIcon(currentComposer, 0)),
        contentDescription = null,
        modifier = modifier.size(size = 16.dp),
        tint = Color(stateId.getTint(currentComposer, 0).toULong())
    )
}
