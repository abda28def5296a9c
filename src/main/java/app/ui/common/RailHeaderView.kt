/*
 * Renders a rail's section heading in one of two layouts, chosen by the loading and clickable
 * flags. A loaded, clickable header is a tappable row with the title followed by a trailing icon.
 * Any other case is a single text line, and while loading it shows a loading string in a
 * placeholder instead of the title. Both layouts are marked as a heading for accessibility and
 * share the title style and horizontal margin.
 */
package app.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.base.Drawables
import app.base.ResourceIds
import app.extension.applyPlaceholder
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing

@Composable
fun RailHeaderView(title: String, loading: Boolean, clickable: Boolean, onClick: () -> Unit) {
    // Loading takes priority over clickable: with loading=true and clickable=true the else branch
    // runs, so no click handler exists while the placeholder is shown.
    if (!loading && clickable) {
        // The row has zero vertical padding because the Text inside adds smallGap vertically, so
        // the height matches the plain-text branch.
        Row(
            modifier = Modifier
                .clickable { onClick() }
                .padding(
                    horizontal = Gen8ThemeAccess.dimens.horizontalMargin,
                    vertical = 0.dp
                )
                .semantics { heading() },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                modifier = Modifier.padding(vertical = Spacing.smallGap),
                style = MaterialTheme.typography.titleSmall
            )
            // The null contentDescription leaves the title as the only spoken label, and the start
            // padding spaces the icon from the text.
            Icon(
                modifier = Modifier.padding(
                    start = Spacing.smallGap,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 0.dp
                ),
                painter = painterResource(id = Drawables.railHeaderIcon),
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onBackground
            )
        }
    } else {
        // A loaded, non-clickable header fills the full width, while a loading one takes 0.4 of it
        // so the placeholder appears as a short bar.
        Text(
            modifier = Modifier
                .padding(
                    horizontal = Gen8ThemeAccess.dimens.horizontalMargin,
                    vertical = Spacing.smallGap
                )
                .fillMaxWidth(fraction = if (loading) 0.4f else 1.0f)
                .applyPlaceholder(loading)
                .semantics { heading() },
            text =
            if (loading) stringResource(id = ResourceIds.railHeaderLoadingTitle) else
                title,
            style = MaterialTheme.typography.titleSmall
        )
    }

}
