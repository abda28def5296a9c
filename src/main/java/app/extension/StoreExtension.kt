/*
 * Derives a store rail's layout from the store type. A null store, or one whose type is Replay in
 * any case, gets 16:9 tiles; any other store gets 2:3 tiles. computeItemCount picks how many tiles
 * fit for the available width, and computeItemWidth hands that count to computeAnimationItemWidth.
 */
package app.extension

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import app.browse.ImageFormat
import app.browse.TileSize
import app.content.LayoutType
import app.theme3.Spacing
import app.theme3.computeAnimationItemWidth
import com.dalrera.android.tv.gen8.model.Store

object StoreExtension {

    @Composable
    fun Store?.computeItemWidth(availableWidth: Dp): Dp {
        return computeAnimationItemWidth(availableWidth, computeItemCount(availableWidth))
    }

    fun Store?.computeItemHeight(availableWidth: Dp): Dp {
        return if (this == null || REPLAY_STORE_TYPE.equals(this.type, ignoreCase = true))
            // For 320dp of width, 16:9 gives 180dp and 2:3 gives 480dp.
            availableWidth * 9 / 16
        else
            availableWidth * 3 / 2
    }

    fun Store?.railType(): LayoutType {
        return if(this == null || REPLAY_STORE_TYPE.equals(this.type, ignoreCase = true))
            LayoutType.RAIL_16_9
        else LayoutType.RAIL_2_3
    }

    fun Store?.computeItemCount(availableWidth: Dp): Int {
        return when {
            availableWidth < Spacing.tabletMinWidth -> if (this == null || REPLAY_STORE_TYPE.equals(this.type, ignoreCase = true)) 2 else 3
            // This branch and the wider one give the same counts, 4 or 5.
            availableWidth < Spacing.tabletWidth -> if (this == null || REPLAY_STORE_TYPE.equals(this.type, ignoreCase = true)) 4 else 5
            else -> if (this == null || REPLAY_STORE_TYPE.equals(this.type, ignoreCase = true)) 4 else 5
        }
    }

    fun Store.getStoreImageUrl(context: Context): String? {
        // Asks for a 1:1 image, falling back to 1:1 then 16:9, and appends the small size label
        // unless the URL already holds ?h=.
        return ImageUtils.getImageUrl(images, context, ImageFormat.FORMAT_1_1, TileSize.SMALL)
    }

    private const val REPLAY_STORE_TYPE = "Replay"
}
