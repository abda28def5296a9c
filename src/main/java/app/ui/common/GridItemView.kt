/*
 * Draws one content tile for a rail, picking the tile composable, image format and tile size from
 * the layout type. Every tile gets the same remembered click handler. It either passes the content
 * to onContentClick or sets a remembered flag that shows BackgroundRestrictedDialog. Both lambdas
 * given to the dialog clear that flag again. Layout types without a matching branch draw no tile.
 */
package app.ui.common

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.browse.ImageFormat
import app.browse.TileSize
import app.content.LayoutType
import app.extension.ImageUtils.getImageUrl
import app.extension.getProgress
import app.extension.isAuthenticationRequired
import app.restriction.BackgroundRestrictedDialog
import app.restriction.isBackgroundRestricted
import app.theme3.Gen8Palette
import app.theme3.Spacing
import com.dalrera.android.tv.gen8.model.Content
import gen8.compose.custom.gen8ButtonColors
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Composable
fun showGridItem(content: Content, layout: LayoutType, onContentClick: (Content) -> Unit) {
    val context = LocalContext.current
    // Kept with remember so the flag survives recomposition. It starts false, so the dialog stays
    // hidden until a guarded click sets it.
    val isDialogShown = remember { mutableStateOf(false) }
    // Keyed on content, context and onContentClick, so a new handler is built whenever any of them
    // changes instead of keeping old values.
    val clickHandler = remember(content, context, onContentClick) {
        fun() {
            // Content needing authentication cannot be opened while background use is restricted
            if (isAuthenticationRequired(content.action) && isBackgroundRestricted(context)) {
                isDialogShown.value = true
            } else {
                onContentClick(content)
            }
        }
    }
    when (layout) {
        // The editorial rail draws the same untitled 16:9 tile as RAIL_16_9_UNTITLED, with the
        // same image size and promo flag.
        LayoutType.RAIL_16_9_EDITO -> {
            Item169Untitled(
                imageUrl = getImageUrl(
                    content.images, context, ImageFormat.FORMAT_16_9, TileSize.SMALL
                ),
                title = content.title,
                onClick = clickHandler,
                showPromo = content.isPromotion,
            )
        }

        // Both titled 16:9 rails share one tile and differ only in image size. For example,
        // RAIL_TALL_16_9 requests TileSize.TALL images, while RAIL_16_9 requests SMALL.
        LayoutType.RAIL_16_9, LayoutType.RAIL_TALL_16_9 -> {
            val tileSize = if (layout == LayoutType.RAIL_TALL_16_9) TileSize.TALL else TileSize.SMALL
            // Here content.isPromotion drives showRemoteStatus, as it does for 2:3 tiles. Untitled
            // 16:9 tiles use it as showPromo, and 1:1 tiles use it as showBadge.
            Item169WithTitle(
                imageUrl = getImageUrl(
                    content.images, context, ImageFormat.FORMAT_16_9, tileSize
                ),
                title = content.title,
                progress = content.getProgress(),
                onClick = clickHandler,
                showRemoteStatus = content.isPromotion
            )
        }
        LayoutType.RAIL_16_9_UNTITLED -> {
            Item169Untitled(
                imageUrl = getImageUrl(
                    content.images, context, ImageFormat.FORMAT_16_9, TileSize.SMALL
                ),
                title = content.title,
                onClick = clickHandler,
                showPromo = content.isPromotion
            )
        }
        // Both 2:3 rails request TALL images, so RAIL_2_3 and RAIL_TALL_2_3 render the same tile.
        LayoutType.RAIL_2_3, LayoutType.RAIL_TALL_2_3 -> {
            val tileSize = TileSize.TALL
            Item23Untitled(
                imageUrl = getImageUrl(
                    content.images, context, ImageFormat.FORMAT_2_3, tileSize
                ),
                title = content.title,
                showRemoteStatus = content.isPromotion,
                onClick = clickHandler
            )
        }
        LayoutType.RAIL_1_1 -> {
            Item11Untitled(
                imageUrl = getImageUrl(
                    content.images,
                    context,
                    ImageFormat.FORMAT_1_1,
                    TileSize.SMALL
                ),
                title = content.title,
                showBadge = content.isPromotion,
                onClick = clickHandler
            )
        }
        else -> {
        }
    }
    // Composed after the tile within this function. Both lambdas passed in reset the flag, so
    // either one closes the dialog, and the next guarded click opens it again.
    if (isDialogShown.value) {
        BackgroundRestrictedDialog(
            Modifier.padding(
                Spacing.mediumGap
            ),
            { isDialogShown.value = false },
            { isDialogShown.value = false },
            true,
            RoundedCornerShape(4.dp),
            gen8ButtonColors(),
            Gen8Palette.dialogBorderColor,
            4.dp
        )
    }
}

private val L: Logger = LoggerFactory.getLogger("")
