/*
 * Draws a tappable image card with a title underneath. The card holds a cropped remote image
 * loaded through Coil, with an optional badge at the top-right and an optional progress bar along
 * the bottom. Only the card area, not the title, responds to taps. The placeholder flag is passed
 * to applyPlaceholder on both the image and the title.
 */
package app.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import app.extension.applyPlaceholder
import app.offers.ui.PromoView
import app.theme3.Spacing
import coil.compose.AsyncImage
import coil.request.ImageRequest
import gen8.compose.custom.Gen8Card
import gen8.compose.custom.Gen8LinearProgressIndicator

@Composable
fun Item169WithTitle(
    modifier: Modifier = Modifier,
    multiLine: Boolean = false,
    placeholder: Boolean = false,
    title: String,
    imageUrl: String?,
    progress: Float?,
    showRemoteStatus: Boolean = false,
    onClick: () -> Unit
) {
    Column(modifier = modifier) {
        // 1.78 is close to 16/9, so a card 320dp wide is about 180dp tall. The image fills this
        // box, and ContentScale.Crop trims whatever does not match that shape.
        Gen8Card(modifier = Modifier.aspectRatio(1.78f)) {
            // The click handler sits on the Box inside the card, so taps on the caption text below
            // it are not handled.
            Box(modifier = Modifier.clickable {
                onClick()
            }) {
                // A new ImageRequest is built from the current context on each recomposition, and
                // the title doubles as the image's content description.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current).data(imageUrl).build(),
                    contentDescription = title,
                    modifier = Modifier
                        .fillMaxSize()
                        .align(Alignment.Center)
                        .applyPlaceholder(placeholder),
                    contentScale = ContentScale.Crop
                )
                // The badge and the progress bar are declared after the image, so they are drawn
                // on top of it within the Box.
                if (showRemoteStatus) PromoView(modifier = Modifier.align(Alignment.TopEnd))
                // A null progress leaves the bar out entirely rather than showing it at zero. The
                // value is wrapped in a lambda because the indicator takes it as a provider.
                if (progress != null) Gen8LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }
        }
        // With multiLine set the title may take two lines, otherwise one, and longer titles are
        // cut off with an ellipsis.
        Text(
            modifier = Modifier
                .padding(top = Spacing.smallGap)
                .fillMaxWidth()
                .applyPlaceholder(placeholder),
            text = title,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = if (multiLine) 2 else 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
