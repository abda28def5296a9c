/*
 * Shows a full-screen error state: a centred message read from a string resource and, unless
 * turned off, a retry button near the bottom that calls the supplied callback.
 */
package app.ui.common

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.base.ResourceIds
import app.theme3.Spacing
import gen8.compose.custom.Gen8Button

@Composable
fun showErrorView(@StringRes messageResId: Int, onRetryClick : () -> Unit, modifier: Modifier = Modifier, showRetryButton: Boolean = true) {
    // The Box's TopStart alignment is only a default, because both children set their own position
    // with align. The message therefore stays centred and the button stays at the bottom.
    Box(
        modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = stringResource(messageResId),
            modifier = Modifier
                .align(Alignment.Center)
                .padding(Spacing.mediumGap),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
        // When showRetryButton is false, only the message is drawn and onRetryClick is not
        // attached to anything.
        if(showRetryButton) {
            Gen8Button(
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 60.dp),
                onRetryClick, stringResource(id = ResourceIds.retry)
            )
        }

    }
}
