/*
 * Renders the dialog's dismiss-button label from a string resource, in a color the caller
 * supplies.
 */
package app.restriction

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import app.nps.NpsStrings

/**
 * renderText is a RowScope extension, so the dialog calls it with run inside the Button content.
 */
internal class ActionButtonText(val textColor: Color) {
    @Composable
    fun RowScope.renderText() {
        Text(
            text = stringResource(NpsStrings.backgroundRestrictedDismissButton),
            color = textColor
        )
    }
}
