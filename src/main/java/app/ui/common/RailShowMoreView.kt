/*
 * Renders a card whose content is a clickable column with two string resources shown in upper case
 * and stacked at the bottom-left; tapping anywhere in the column calls onClick.
 */
package app.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.base.ResourceIds
import app.theme3.Spacing
import gen8.compose.custom.Gen8Card
import java.util.Locale

@Composable
fun RailShowMoreView(modifier: Modifier = Modifier, onClick: () -> Unit) {
    Gen8Card(modifier) {
        // Because clickable comes before padding, the padded area is part of the touch target;
        // fillMaxHeight lets Arrangement.Bottom push the texts to the card's bottom.
        Column(
            Modifier
                .fillMaxHeight()
                .clickable(onClick = onClick)
                .padding(start = Spacing.mediumGap, end = Spacing.smallGap)
                .padding(vertical = Spacing.smallGap),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Bottom,
        ) {
            // Upper-casing uses the device's default locale, so the casing follows that locale's
            // rules rather than fixed ones.
            Text(
                stringResource(ResourceIds.rail_show_more_label).uppercase(Locale.getDefault()),
                style = MaterialTheme.typography.bodyLarge,
            )
            // Shown below the label in the larger headline style.
            Text(
                stringResource(ResourceIds.rail_show_more_title).uppercase(Locale.getDefault()),
                style = MaterialTheme.typography.headlineSmall,
            )
        }
    }
}
