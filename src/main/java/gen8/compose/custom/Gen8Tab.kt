/*
 * Renders a single Material 3 tab whose one-line title is coloured primary when selected and
 * secondary otherwise, on the scheme's background colour.
 */
package gen8.compose.custom

import androidx.compose.foundation.background
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

/**
 * The title is cut with an ellipsis after one line, so long titles never wrap onto a second line.
 */
@Composable
fun Gen8Tab(
    modifier: Modifier = Modifier,
    title: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The background is appended after the caller's modifier, so it paints inside any padding the
    // caller adds.
    Tab(
        selected =selected,
        onClick =onClick,
        modifier = modifier.background(MaterialTheme.colorScheme.background),
        text = {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall.copy(
                    color = if (selected){
                        // The colour is set on the text style, which takes precedence over the
                        // content colour Tab provides to its text.
                        MaterialTheme.colorScheme.primary
                    }else{
                        MaterialTheme.colorScheme.secondary
                    }
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    )
}
