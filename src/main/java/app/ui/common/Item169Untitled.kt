package app.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import app.extension.applyPlaceholder
import app.offers.ui.PromoView
import gen8.compose.custom.Gen8Card

@Composable
fun Item169Untitled(
    modifier: Modifier = Modifier,
    title: String,
    imageUrl: String?,
    showPlaceholder: Boolean = false,
    showPromo: Boolean = false,
    onClick: () -> Unit,
) {
    // 1.78 approximates 16/9, so a 160.dp wide card gets a height of about 89.9.dp.
    Gen8Card(
        modifier = modifier.aspectRatio(1.78f)
    ) {
        Box(
            modifier = Modifier.clickable(
                onClick = onClick
            ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Set when the image fails to load, so the title is shown instead
            var showError by remember { mutableStateOf(false) }
            // The request is rebuilt from imageUrl on each recomposition; Crop fills the whole
            // card and trims whatever overflows the 16:9 frame.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(imageUrl).build(),
                contentDescription = title,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxSize()
                    .applyPlaceholder(showPlaceholder),
                onError = {
                    if (!showPlaceholder) {
                        showError = true
                    }
                },
            )
            // Declared after the image, so the marker is drawn over its top-end corner.
            if (showPromo) {
                PromoView(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                )
            }
            if (showError) {
                // Centred, padded to 5.dp and capped at two 10sp lines with an ellipsis, so long
                // titles stay inside the small card.
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center)
                        .padding(5.dp),
                    text = title,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelMedium.copy(fontSize = 10.sp),
                    maxLines = 2,
                )
            }
        }
    }
}
