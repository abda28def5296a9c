package ui.line

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.base.ResourceIds
import app.theme3.Spacing
import gen8.compose.custom.Gen8Button
import com.welvelia.android.gen8.core.Gen8MainActivity

/**
 * Displays a screen indicating that no authorized line is available for the current session.
 *
 * This composable:
 * - Shows a title at the top of the screen
 * - Shows a descriptive message for the end user
 * - Provides a primary button handled by [Gen8MainActivity]
 *
 * @param modifier Optional [Modifier] for the scrollable content column
 */
@Composable
fun NoAuthorizedLineScreen(modifier: Modifier = Modifier) {
    // Read during composition because composition locals cannot be read inside the onClick lambda.
    // The lambda uses this captured value.
    val context = LocalContext.current

    // Root Column, positioned at the top start for consistent placement
    // of the title and of the informative content.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Single-line title
        Text(
            text = stringResource(ResourceIds.noAuthorizedLineTitle),
            modifier = Modifier.padding(Spacing.mediumGap),
            style = MaterialTheme.typography.titleSmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // The caller's modifier goes on this inner scrolling column and not on the root. The title
        // sits outside the scroll, so it stays in place while the message and button scroll.
        Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(ResourceIds.noAuthorizedLineMessage),
                modifier = Modifier
                    .padding(Spacing.mediumGap)
                    .weight(1f),
                style = MaterialTheme.typography.bodyMedium,
            )

            // Button centered horizontally at the bottom of the column to act as
            // the primary call-to-action.
            Gen8Button(
                modifier = Modifier
                    .padding(Spacing.mediumGap)
                    .align(Alignment.CenterHorizontally),
                text = stringResource(ResourceIds.noAuthorizedLineButton),
                onClick = { openMainActivity(context) },
            )
        }
    }
}

/**
 * Forwards the button click to [Gen8MainActivity.handleNoAuthorizedLine],
 * but only if the current [Context] is indeed a [Gen8MainActivity] instance.
 *
 * @param context Current [Context]
 */
private fun openMainActivity(context: Context) {
    // Any other Context, such as a wrapper around the activity or a preview context, makes the
    // click do nothing.
    if (context is Gen8MainActivity) {
        context.handleNoAuthorizedLine()
    }
}
