/*
 * Draws a provider from ProviderViewData, loading the image with Coil at a fixed height, or
 * falling back to the name as bodyMedium text.
 */
package app.offers.ui

import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImage
import coil.request.ImageRequest

/** Shows the provider image when an image URL is set, otherwise its name if any. */
@Composable
fun ProviderView(modifier: Modifier = Modifier, viewData: ProviderViewData, height: Dp) {
    // Inside run the receiver is the URL string, and the block ends in AsyncImage, which yields
    // Unit rather than null. So the text branch after ?: is reached only when imageUrl is null.
    // When imageUrl and name are both null, nothing is drawn.
    viewData.imageUrl?.run {
        val context = LocalContext.current
        AsyncImage(
            ImageRequest.Builder(context)
                .data(this)
                .build(),
            contentDescription = viewData.name,
            modifier = modifier.height(height),
            contentScale = ContentScale.Fit
        )
    } ?: viewData.name?.run {
        Text(
            this, modifier, style = MaterialTheme.typography.bodyMedium
        )
    }

}
