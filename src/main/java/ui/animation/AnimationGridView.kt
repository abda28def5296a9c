/*
 * Shows the items of a Section.Grid as a lazy vertical grid with a fixed number of columns, one
 * Item11Untitled tile per content entry. renderAnimationGrid sets up the grid's padding and
 * spacing, then hands its LazyGridScope to buildGridItems, which adds the items, using gridItemKey
 * as the stable key for each position.
 */
package ui.animation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.browse.ImageFormat
import app.browse.Section
import app.browse.TileSize
import app.extension.ImageUtils
import com.dalrera.android.tv.gen8.model.Content
import app.theme3.Gen8ThemeAccess
import app.ui.common.Item11Untitled

@Composable
fun renderAnimationGrid(
    columns: Int,
    animationGrid: Section.Grid,
    onContentClick: (Content) -> Unit,
    modifier: Modifier = Modifier
) {
    // Every margin and gap comes from Gen8ThemeAccess.getDimens(), with the same horizontal margin
    // on both the start and end sides.
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = modifier,
        contentPadding = PaddingValues(
            start = Gen8ThemeAccess.getDimens().horizontalMargin,
            bottom = Gen8ThemeAccess.getDimens().verticalMargin,
            end = Gen8ThemeAccess.getDimens().horizontalMargin,
            top = Gen8ThemeAccess.getDimens().verticalMargin
        ),
        verticalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.getDimens().itemSpacing),
        horizontalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.getDimens().itemSpacing),
        content = { buildGridItems(animationGrid, onContentClick, this) }
    )
}

private fun buildGridItems(
    animationGrid: Section.Grid,
    onContentClick: (Content) -> Unit,
    scope: LazyGridScope
) {
    // The item count is read from contents.size, and each item looks up its own entry by index.
    scope.items(animationGrid.contents.size, { index -> gridItemKey(animationGrid, index) }) { index ->
        val content = animationGrid.contents[index]
        val id = content.content.id
        // Each tile asks ImageUtils for the square 1:1 image at the small tile size, using the
        // Android context of this composition.
        val imageUrl = ImageUtils.getImageUrl(
            content.content.images,
            LocalContext.current,
            ImageFormat.FORMAT_1_1,
            TileSize.SMALL
        )
        // A null image URL becomes an empty string, and the tile's availability mirrors the
        // entry's hasAccess flag.
        Item11Untitled(
            title = content.content.title,
            imageUrl = imageUrl ?: "",
            isAvailable = content.hasAccess,
            onClick = { onContentClick(content.content) }
        )
    }
}

/**
 * The key joins the position and the content id, so repeated ids still give distinct keys: index 3
 * with id "abc" gives "3-abc".
 */
private fun gridItemKey(animationGrid: Section.Grid, index: Int): String {
    return "$index-${animationGrid.contents[index].content.id}"
}
