/*
 * Wraps the Material 3 Switch in the theme's colours. When on, it has a primary track with an
 * onPrimary thumb; when off, a surfaceVariant track with an onSurface thumb.
 */
package gen8.compose.custom

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The on/off switch of the Gen8 screens, in the theme's colours.
 */
@Composable
fun SwitchControl(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // A null onCheckedChange leaves the switch showing its state without reacting to clicks. A row
    // that holds it can then handle the toggle.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = MaterialTheme.colorScheme.onPrimary,
            checkedTrackColor = MaterialTheme.colorScheme.primary,
            uncheckedThumbColor = MaterialTheme.colorScheme.onSurface,
            uncheckedTrackColor = MaterialTheme.colorScheme.surfaceVariant,
        )
    )
}
