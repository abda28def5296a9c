/*
 * Lays out an error state in a centred column: the title and the message only when they are given,
 * then a retry button that calls onRetry when pressed.
 */
package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.base.ResourceIds

/**
 * Full-screen error of the sign-in screens: an optional title, the message, and a button to try
 * again.
 */
@Composable
fun BaseDao2(
    modifier: Modifier = Modifier,
    title: String? = null,
    message: String?,
    onRetry: () -> Unit,
) {
    // The 24 dp padding comes after the caller's modifier, so it sits inside whatever size or
    // background the caller sets.
    Column(
        modifier = modifier.padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        title?.let { Text(text = it, style = MaterialTheme.typography.titleMedium) }
        // The top padding keeps 8 dp between title and message; with no title it still offsets the
        // message.
        message?.let { Text(text = it, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 8.dp)) }
        TextButton(onClick = onRetry, modifier = Modifier.padding(top = 16.dp)) {
            Text(text = stringResource(ResourceIds.retry))
        }
    }
}
