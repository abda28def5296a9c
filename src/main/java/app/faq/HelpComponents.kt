/*
 * Provides the button, paragraph and header building blocks used by the help screens, each padded
 * with the shared Spacing values so the sections line up horizontally.
 */
package app.faq

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme3.Spacing
import gen8.compose.custom.Gen8Button

@Composable
fun HelpButton(label: String, enabled: Boolean = true, onClick: () -> Unit) {
    // The button fills the screen width, and enabled is passed through so callers can block clicks
    // while work is running.
    Gen8Button(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.mediumGap, vertical = Spacing.smallGap),
        onClick = onClick,
        text = label,
        enabled = enabled
    )
}

@Composable
fun HelpDescription(description: String, justify: TextAlign = TextAlign.Justify) {
    Text(
        text = description,
        modifier = Modifier.padding(horizontal = Spacing.mediumGap, vertical = 12.dp),
        textAlign = justify,
        style = MaterialTheme.typography.bodyMedium
    )
}

@Composable
fun HelpHeader(title: String, style: TextStyle = MaterialTheme.typography.titleSmall) {
    Text(
        text = title,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Spacing.mediumSpacing,
                top = 18.dp,
                end = Spacing.mediumSpacing,
                bottom = Spacing.tinySpacing
            ),
        style = style
    )
}
