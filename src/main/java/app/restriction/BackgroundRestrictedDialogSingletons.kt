/*
 * Provides the dialog's title and message texts, both centered and each read from a string
 * resource during composition.
 */
package app.restriction

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.nps.NpsStrings

/**
 * fillMaxWidth is needed so that center alignment spans the dialog's width.
 */
@Composable
internal fun Title() {
    Text(
        text = stringResource(NpsStrings.backgroundRestrictedTitle),
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center
    )
}

/**
 * true selects the restriction-specific wording; false, which is the dialog's default, selects the
 * general message.
 */
@Composable
internal fun DialogMessageContent(restricted: Boolean) {
    Text(
        if (restricted) stringResource(NpsStrings.backgroundRestrictedMessageRestricted) else stringResource(NpsStrings.backgroundRestrictedMessage),
        textAlign = TextAlign.Center
    )
}
