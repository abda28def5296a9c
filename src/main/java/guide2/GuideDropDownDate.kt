/*
 * Shows a dimmed full-screen overlay with a column of day slots pinned to the top-end corner,
 * shown only while the view model reports the filter as visible. The view model supplies the
 * slots, the reference time and the visibility flag. This composable reads them, and its only
 * change to the view model is hiding the filter when the backdrop is tapped. Tapping a day passes
 * that slot's timestamp to the caller's onClick.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.extension.isSameDay
import app.theme3.Spacing

@Composable
internal fun GuideDropDownDate(
    guideViewModel: GuideViewModel,
    onClick: (Long) -> Unit
) {
    val context = LocalContext.current
    // Called again on every recomposition with the current context, because the result is not
    // remembered.
    val dates = guideViewModel.getDaySlots(context)
    // Collecting as State makes the rows recompose whenever the reference time changes, so the
    // highlighted day follows it.
    val referenceTime = guideViewModel.referenceTimeFlow.collectAsState()

    // This fade covers the backdrop and the card together. The card adds its own slide through
    // animateEnterExit.
    AnimatedVisibility(
        visible = guideViewModel.isFilterVisible(),
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopEnd) {
            // Dimmed backdrop; tapping it hides the date list
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(0.8F)
                    .background(MaterialTheme.colorScheme.background)
                    .clickable { guideViewModel.setFilterVisible(false) }
            )

            // An offset of -it moves the card by its full height, so it slides down from above on
            // entry and back up on exit.
            Card(
                shape = RoundedCornerShape(0.dp),
                modifier = Modifier.animateEnterExit(
                    enter = slideInVertically { -it },
                    exit = slideOutVertically { -it }
                )
            ) {
                LazyColumn(
                    modifier = Modifier.width(170.dp)
                ) {
                    // Timestamps serve as item keys, so no two slots may share one, because
                    // LazyColumn rejects duplicate keys.
                    items(
                        count = dates.size,
                        key = { index -> dates[index].timestamp },
                        contentType = { null }
                    ) { index ->
                        val date = dates[index]
                        Text(
                            text = date.label,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Only the timestamp is passed on. The list does not hide
                                    // itself here; that is left to the caller or a backdrop tap.
                                    onClick(date.timestamp)
                                }
                                .padding(
                                    horizontal = Spacing.mediumGap,
                                    vertical = 10.dp
                                ),
                            textAlign = TextAlign.End,
                            style = when {
                                // The slot that isSameDay matches to the reference time gets
                                // titleSmall, and every other slot gets bodyLarge.
                                date.timestamp.isSameDay(referenceTime.value) -> {
                                    MaterialTheme.typography.titleSmall
                                }

                                else -> MaterialTheme.typography.bodyLarge
                            }
                        )
                    }
                }
            }
        }
    }
}
