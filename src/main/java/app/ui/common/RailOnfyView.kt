/*
 * Draws one rail tile for a live channel: a card with a 1.78 aspect ratio, holding the program
 * image cropped to fill it, the channel's colour logo in the top-left corner and an optional
 * progress bar, with the program title on one line below. isLoaded goes to applyPlaceholder on
 * both the image and the title. While isLoaded is true, taps on the card are ignored and no
 * progress bar is drawn. A null program gives the image request null data, an empty title and no
 * progress bar.
 */
package app.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.extension.applyPlaceholder
import app.extension.getColorImageUrl
import app.extension.getImageUrlWithFallback
import app.theme3.Spacing
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import gen8.compose.custom.Gen8Card
import gen8.compose.custom.Gen8LinearProgressIndicator

/**
 * The channel is required, but the program is nullable, so every program read below goes through a
 * null-safe call or a null check.
 */
@Composable
fun RailOnfyView(modifier: Modifier = Modifier, channel: Channel, program: Program?, isLoaded: Boolean, onClick: () -> Unit) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Gen8Card(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1.78f)
        ) {
            // The click handler sits on the Box inside the card, so only the image area reacts to
            // taps, and onClick runs only when isLoaded is false.
            Box(modifier = Modifier.clickable { if (!isLoaded) onClick.invoke() }, contentAlignment = Alignment.TopStart) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current).data(program?.getImageUrlWithFallback()).build(),
                    contentDescription = program?.displayTitle ?: "",
                    modifier = Modifier.fillMaxSize().align(Alignment.Center).applyPlaceholder(isLoaded),
                    contentScale = ContentScale.Crop
                )

                // Declared after the program image, so the Box stacks this 40 dp logo on top of
                // it, 4 dp in from the top-left corner.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current).data(channel.getColorImageUrl()).build(),
                    contentDescription = channel.title,
                    modifier = Modifier.padding(4.dp).width(40.dp).height(40.dp).align(Alignment.TopStart),
                    contentScale = ContentScale.Crop)

                // The null check also lets the lambda below read program.progress without a
                // null-safe call.
                if (!isLoaded && program != null) {
                    Gen8LinearProgressIndicator(
                        { program.progress },
                        Modifier
                            .align(Alignment.BottomCenter)
                    )
                }

            }
        }

        // A long title is cut to one line ending in an ellipsis, and a null program shows an empty
        // string.
        Text(
            text = program?.displayTitle ?: "",
            modifier = Modifier
                .padding(top = Spacing.smallGap)
                .fillMaxWidth()
                .applyPlaceholder(isLoaded),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
