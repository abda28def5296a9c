/*
 * Shows a full-screen overlay of thematics while the view model reports isTonightVisible, with a
 * dimmed backdrop behind a card that slides down from the top. Thematics and the current selection
 * come from view model flows collected as state. Tapping the backdrop calls
 * setTonightVisible(false), while tapping a row only passes that thematic to onClick.
 */
package guide2

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import app.theme3.Spacing
import com.dalrera.android.tv.live.model.ChannelThematic

/**
 * The overlay is not hidden on item taps here, so onClick must close it if that is wanted.
 */
@Composable
fun GuideDropDownThematics(
    guideViewModel: GuideViewModel,
    onClick: (ChannelThematic) -> Unit,
) {
    // Starts from an empty list, so the column shows no rows until the flow emits.
    val thematics by guideViewModel.getThematics().collectAsState(initial = emptyList())
    // A null initial value means no row is highlighted before the first emission.
    val selectedThematic by guideViewModel.selectedThematicFlow.collectAsState(initial = null)

    // The outer visibility only fades, and the card adds its own slide through animateEnterExit,
    // which only works inside this scope.
    AnimatedVisibility(
        visible = guideViewModel.isTonightVisible(),
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // Children stack in order, so the card is drawn above the backdrop. The slide offset of
        // -it is the card's full height, so it enters from above the top edge and leaves upward.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Background
            Box(
                Modifier
                    .fillMaxSize()
                    .alpha(0.8f)
                    .background(MaterialTheme.colorScheme.background)
                    .clickable { guideViewModel.setTonightVisible(false) }
            )

            // Card
            Card(
                modifier = Modifier.animateEnterExit(
                    enter = slideInVertically { -it },
                    exit = slideOutVertically { -it }
                ),
                shape = RoundedCornerShape(0.dp)
            ) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(250.dp),
                ) {
                    // A key such as "2-7" for index 2 and id 7 stays unique even when ids repeat.
                    itemsIndexed(
                        items = thematics,
                        key = { index, thematic -> "$index-${thematic.id}" },
                        itemContent = { _, thematic ->
                            Text(
                                thematic.name, modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { onClick(thematic) }
                                    .padding(
                                        horizontal = Spacing.mediumGap,
                                        vertical = 10.dp
                                    ),
                                style = if (selectedThematic?.id == thematic.id) {
                                    // Selection is matched by id, not by object identity.
                                    MaterialTheme.typography.titleSmall
                                } else {
                                    // With a null selection, every row falls through to this
                                    // style.
                                    MaterialTheme.typography.bodyLarge
                                }
                            )
                        },
                    )
                }
            }
        }
    }
}
