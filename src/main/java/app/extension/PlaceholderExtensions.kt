/*
 * Adds a loading placeholder to any modifier chain: while visible is true, the element is covered
 * by a block with 4dp rounded corners in the theme's surface variant color, with a fading
 * highlight.
 */
package app.extension

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.unit.dp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.material3.fade
import com.google.accompanist.placeholder.placeholder

internal fun Modifier.applyPlaceholder(visible: Boolean): Modifier =
    this.composed {
        placeholder(
            visible = visible,
            color = MaterialTheme.colorScheme.surfaceVariant,
            highlight = PlaceholderHighlight.fade(),
            shape = RoundedCornerShape(4.dp),
        )
    }
