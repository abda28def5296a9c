/*
 * Renders the label for the button that opens app details, using the settings-button string in a
 * color the caller supplies.
 */
package app.restriction

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import app.nps.NpsStrings

/**
 * renderText is a RowScope extension, so callers invoke it with run inside the Button content.
 */
internal class ConfirmButtonText(val textColor: Color) {
    @Composable
    fun RowScope.renderText() {
        Text(
            text = stringResource(NpsStrings.backgroundRestrictedSettingsButton),
            color = textColor
        )
    }
}
