/*
 * Names four tile sizes and maps each one to a label read from the context's string resources.
 */
package app.browse

import android.content.Context
import app.base.ResourceIds

enum class TileSize {
    TINY,
    SMALL,
    TALL,
    EXTRA_TALL;

    /**
     * The when is returned as a value and has no else branch, so adding a constant will not
     * compile until it gets a label.
     */
    fun getLabel(context: Context): String {
        return when (this) {
            TINY -> context.resources.getString(ResourceIds.tile_size_tiny)
            SMALL -> context.resources.getString(ResourceIds.tile_size_small)
            TALL -> context.resources.getString(ResourceIds.tile_size_tall)
            EXTRA_TALL -> context.resources.getString(ResourceIds.tile_size_extra_tall)

        }
    }
}
