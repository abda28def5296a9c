/*
 * Draws a square, clickable tile that loads an image from a URL with Coil and layers status
 * markers over it. Inside a card, a box stacks, in drawing order, the caller's content, the image,
 * an optional promo badge, the title as text when the image fails to load, a top-end availability
 * or fallback icon, and a loading spinner. The only state kept here is the load-error flag, which
 * the image's error callback sets.
 */
package app.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.base.Drawables
import app.base.ResourceIds
import app.extension.applyPlaceholder
import app.offers.ui.PromoView
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest
import gen8.compose.custom.Gen8Card

/**
 * When border is not passed, it comes from hasBorder: true gives a 2dp brand-colored stroke and
 * false gives none. Passing border directly overrides hasBorder. A null isAvailable means
 * availability is unknown and shows no marker.
 */
@Composable
fun Item11Untitled(
    modifier: Modifier = Modifier,
    title: String,
    imageUrl: String?,
    content: @Composable () -> Unit = {},
    isAvailable: Boolean? = null,
    showBadge: Boolean = false,
    placeholder: Boolean = false,
    hasBorder: Boolean = false,
    loading: Boolean = false,
    showFallbackIcon: Boolean = false,
    border: BorderStroke? = if(hasBorder) BorderStroke(2.dp, Gen8ThemeAccess.colors.brand) else null,
    onClick: () -> Unit
) {

    // aspectRatio(1f) keeps the card square, so a 120dp-wide tile is also 120dp tall.
    Gen8Card(
        modifier = modifier
            .aspectRatio(1f),
        stroke = border,
    ) {
        // The click handler sits on this inner box, not on the card.
        Box(
            modifier = Modifier
                .clickable { onClick() },
            contentAlignment = Alignment.TopStart
        ) {
            // Set when the image fails to load, so the title is shown as text instead
            var error by remember { mutableStateOf(false) }

            // Box draws its children in call order, so the caller's content lies beneath the image
            // and every overlay.
            content()
            // The placeholder effect is applied after the 10dp padding, so it covers the padded
            // image area.
            val imageModifier =
                Modifier
                    .fillMaxSize()
                    .align(Alignment.Center)
                    .padding(10.dp)
                    .applyPlaceholder(placeholder)

            // ContentScale.Inside scales a large image down to fit but does not enlarge a small
            // one.
            AsyncImage(
                model = ImageRequest.Builder
                    (LocalContext.current)
                    .data(imageUrl).build(),
                contentDescription = title,
                modifier = imageModifier,
                onError = remember(placeholder) {
                    { _: AsyncImagePainter.State.Error ->
                        if (!placeholder) {
                            // Load errors are ignored while placeholder is true. The callback is
                            // re-remembered whenever placeholder changes, so it always checks the
                            // current value. Nothing here sets the flag back to false.
                            error = true
                        }
                    }
                },
                contentScale = ContentScale.Inside
            )
            // The badge shares the top-end corner with the icons below, so both can be drawn there
            // at once.
            if (showBadge) {
                PromoView(modifier = Modifier.align(Alignment.TopEnd))
            }
            if (error) {
                // Because softWrap is false, the title stays on one line unless it contains
                // explicit line breaks, and it ends in an ellipsis when too long.
                Text(
                    title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center)
                        .padding(5.dp),
                    style = MaterialTheme.typography.labelMedium.copy(fontSize = 10.sp),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 2
                )
            }

            // Only an explicit false shows the unavailable icon. Both null and true go to the else
            // branch.
            if ((isAvailable != null) && !isAvailable) {
                Icon(
                    painter = painterResource(id = Drawables.icUnavailable),
                    contentDescription = stringResource(id = ResourceIds.unavailableContentDescription),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(Spacing.smallGap)
                        .size(12.dp)
                )
            } else {
                // The 24dp fallback icon can appear only when the tile is not marked unavailable,
                // so it never overlaps the 12dp unavailable icon.
                if (showFallbackIcon)
                    Icon(
                        painter = painterResource(id = Drawables.icFallback), contentDescription = "",
                        modifier = Modifier.align(Alignment.TopEnd)
                            .size(24.dp)
                    )
            }
            // The spinner is drawn last, so it sits on top, at 70% of the box size (a 100dp tile
            // gives 70dp).
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .fillMaxSize(0.7f)
                        .align(Alignment.Center)
                )
            }
        }
    }
}
