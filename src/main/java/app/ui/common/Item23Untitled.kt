/*
 * Renders a clickable card whose whole face is a cropped remote image, with optional layers
 * stacked in a Box in draw order: the image, then a PromoView in the top-end corner, then a logo
 * strip along the top, then a centred title. The title appears only after the main image fails to
 * load, tracked by a remembered flag. While showPlaceholder is true, a failed load does not reveal
 * the title.
 */
package app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.extension.applyPlaceholder
import app.offers.ui.PromoView
import app.theme3.Spacing
import coil.compose.AsyncImage
import coil.request.ImageRequest
import gen8.compose.custom.Gen8Card

@Composable
fun Item23Untitled(
    modifier: Modifier = Modifier,
    title: String,
    imageUrl: String?,
    logoUrl: String? = null,
    showPlaceholder: Boolean = false,
    showRemoteStatus: Boolean = false,
    onClick: () -> Unit,
) {
    // aspectRatio(0.67f) sets width divided by height, so a card 100dp wide is about 149dp tall.
    // The caller's modifier is applied before this ratio.
    Gen8Card(
        modifier
            .aspectRatio(0.67f)
    ) {
        // The click handler sits on the inner Box, so taps anywhere on the card, including over
        // the overlays, call onClick.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.clickable(onClick = onClick)
        ) {
            // The remember call has no key, so the flag survives recomposition. It starts false
            // and this code only ever sets it to true, so once the title is shown it stays visible
            // even if a later imageUrl loads.
            val visibilityTitle = remember { mutableStateOf(false) }

            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(imageUrl).build(),
                modifier = Modifier
                    .fillMaxSize()
                    .applyPlaceholder(showPlaceholder),
                contentDescription = title,
                contentScale = ContentScale.Crop,
                // Falls back to showing the title as text when the image cannot be loaded
                onError = {
                    if (!showPlaceholder) {
                        visibilityTitle.value = true
                    }
                },
            )

            if (showRemoteStatus) {
                PromoView(Modifier.align(Alignment.TopEnd))
            }

            // The strip is 45dp high and fades from black at the top to transparent, so the logo
            // drawn at its start edge stands out against the image.
            if (logoUrl != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(45.dp)
                        .align(Alignment.TopCenter)
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color.Black,
                                    Color.Transparent
                                )
                            )
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // ContentScale.Inside only shrinks a logo that is larger than the strip's
                    // height and never enlarges a smaller one.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current).data(logoUrl).build(),
                        contentDescription = null,
                        contentScale = ContentScale.Inside,
                        modifier = Modifier
                            .padding(start = Spacing.smallGap)
                            .fillMaxHeight()
                    )
                }
            }

            // The title is drawn last so it sits above the image and the logo strip. At 10sp with
            // up to four lines, longer titles are cut with an ellipsis.
            if (visibilityTitle.value) {
                Text(
                    text = title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center)
                        .padding(5.dp),
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontSize = 10.sp
                    ),
                    textAlign = TextAlign.Center,
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
