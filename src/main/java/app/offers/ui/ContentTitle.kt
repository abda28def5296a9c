/*
 * Two Compose text helpers: ContentSubTitle always draws the given subtitle, while ContentTitle
 * draws the full title from ContentTitleData only when getFullTitle returns non-null. Default
 * styles come from the theme's titleMedium and titleLarge.
 */
package app.offers.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import app.offers.model.ContentTitleData

@Composable
fun ContentSubTitle(
    modifier: Modifier = Modifier,
    subTitle: String,
    style: TextStyle = MaterialTheme.typography.titleMedium
) {
    Text(
        subTitle,
        modifier = modifier,
        style = style
    )
}

@Composable
fun ContentTitle(
    modifier: Modifier = Modifier,
    contentTitleData: ContentTitleData,
    style: TextStyle = MaterialTheme.typography.titleLarge
) {
    // A null title emits nothing, so the slot takes no space.
    contentTitleData.getFullTitle()?.let { fullTitle ->
        Text(
            fullTitle,
            modifier = modifier,
            style = style
        )
    }
}
