/*
 * Turns one Content item into the tile that matches its rail layout, choosing both the image
 * format and the tile size from the layout. Every tile shares one click handler. When the
 * content's action needs authentication and the app is background restricted, the handler raises a
 * local flag that shows a restriction dialog. Otherwise it passes the content to onContentClick.
 * Layouts not listed in the when produce no tile.
 */
package app.ui.common

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrera.android.tv.gen8.model.Content
import app.content.LayoutType
import app.browse.ImageFormat
import app.browse.TileSize
import app.extension.getProgress
import app.extension.isAuthenticationRequired
import app.extension.ImageUtils
import app.restriction.BackgroundRestrictedDialog
import app.restriction.isBackgroundRestricted
import app.theme3.Gen8Palette
import app.theme3.Spacing
import gen8.compose.custom.gen8ButtonColors
import org.slf4j.LoggerFactory

private val emptyLabel = LoggerFactory.getLogger("")

@Composable
fun RailItemView(
    content: Content,
    layout: LayoutType,
    width: Dp,
    showPlaceholder: Boolean,
    onContentClick: ((content: Content) -> Unit)
) {
    val context = LocalContext.current
    // This flag is shared by the click handler, which sets it, and the dialog, which clears it on
    // both dismiss and confirm.
    var showMessage by remember { mutableStateOf(false) }
    // Restricted actions show a message instead of opening the content
    val onClick: () -> Unit = remember(content, context, onContentClick) {
        {
            // Both conditions must hold to block the click; because of short-circuiting, the
            // restriction check runs only for actions that need authentication.
            if (isAuthenticationRequired(content.action) && isBackgroundRestricted(context)) {
                showMessage = true
            } else {
                onContentClick(content)
            }
        }
    }
    when (layout) {
        LayoutType.RAIL_16_9,
        LayoutType.RAIL_TALL_16_9 -> {
            // RAIL_TALL_16_9 picks TALL images and RAIL_16_9 picks SMALL ones; the tile width
            // still comes from the width parameter.
            val tileSize = if (layout == LayoutType.RAIL_TALL_16_9) {
                TileSize.TALL
            } else {
                TileSize.SMALL
            }
            // This is the only branch that passes playback progress, and isPromotion is shown here
            // as the remote status indicator.
            Item169WithTitle(
                modifier = Modifier.width(width),
                placeholder = showPlaceholder,
                title = content.title,
                imageUrl = ImageUtils.getImageUrl(content.images, context, ImageFormat.FORMAT_16_9, tileSize),
                progress = content.getProgress(),
                showRemoteStatus = content.isPromotion,
                onClick = onClick,
            )
        }

        // The editorial layout currently renders exactly the same untitled 16:9 tile as
        // RAIL_16_9_UNTITLED.
        LayoutType.RAIL_16_9_EDITO -> {
            Item169Untitled(
                modifier = Modifier.width(width),
                title = content.title,
                imageUrl = ImageUtils.getImageUrl(content.images, context, ImageFormat.FORMAT_16_9, TileSize.SMALL),
                showPromo = content.isPromotion,
                showPlaceholder = showPlaceholder,
                onClick = onClick,
            )
        }

        LayoutType.RAIL_16_9_UNTITLED -> {
            Item169Untitled(
                modifier = Modifier.width(width),
                title = content.title,
                imageUrl = ImageUtils.getImageUrl(content.images, context, ImageFormat.FORMAT_16_9, TileSize.SMALL),
                showPromo = content.isPromotion,
                showPlaceholder = showPlaceholder,
                onClick = onClick,
            )
        }
        LayoutType.RAIL_2_3,
        LayoutType.RAIL_TALL_2_3 -> {
            // The same tall/small split as the 16:9 rails, but the images are requested in 2:3
            // portrait format.
            val tileSize = if (layout == LayoutType.RAIL_TALL_2_3) {
                TileSize.TALL
            } else {
                TileSize.SMALL
            }
            Item23Untitled(
                modifier = Modifier.width(width),
                title = content.title,
                imageUrl = ImageUtils.getImageUrl(content.images, context, ImageFormat.FORMAT_2_3, tileSize),
                showRemoteStatus = content.isPromotion,
                showPlaceholder = showPlaceholder,
                onClick = onClick,
            )
        }
        // Square tiles always use SMALL images, and promotion is shown as a badge.
        LayoutType.RAIL_1_1 -> {
            Item11Untitled(
                modifier = Modifier.width(width),
                title = content.title,
                imageUrl = ImageUtils.getImageUrl(content.images, context, ImageFormat.FORMAT_1_1, TileSize.SMALL),
                showBadge = content.isPromotion,
                placeholder = showPlaceholder,
                onClick = onClick,
            )
        }

        else -> {
        }
    }
    // Composed next to the tile in the caller's layout and stays visible until either button
    // clears showMessage.
    if (showMessage) {
        BackgroundRestrictedDialog(
            modifier = Modifier.padding(Spacing.mediumGap),
            onDismiss = { showMessage = false },
            onConfirm = { showMessage = false },
            restricted = true,
            shape = RoundedCornerShape(4.dp),
            colors = gen8ButtonColors(),
            textColor = Gen8Palette.surfaceVariant,
            defaultElevation = 4.dp,
        )
    }
}
