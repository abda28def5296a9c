/*
 * Renders a full-screen overlay for picking a time slot: a dimmed backdrop fills the screen, and a
 * card anchored to the top-end corner lists the view model's slots. Whether the overlay shows
 * comes from isGridVisible(). Tapping the backdrop calls setGridVisible(false), while tapping a
 * slot only passes its timestamp to onClick and leaves visibility to the caller. The reference
 * time is collected from the view model's flow and decides which row is drawn in the heavier
 * titleSmall style.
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
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme3.Spacing
import guide2.GuideViewModel.TsItem as TimeSegment

/**
 * Drop-down list of the guide's time slots; the slot matching the reference time is highlighted.
 */
@Composable
@Suppress("ReusedModifierInstance")
fun GuideDropDownTime(
    guideViewModel: GuideViewModel,
    onClick: (timestamp: Long) -> Unit,
) {
    // getHourSlots() is called again on every recomposition of this function, because the list is
    // not remembered.
    val timeSlots: List<TimeSegment> = guideViewModel.getHourSlots()
    // Collecting the flow as state makes a new reference time recompose the list, so the
    // highlighted row follows it.
    val referenceTime: Long by guideViewModel.referenceTimeFlow.collectAsState()

    // The fade covers backdrop and card together, and the card's own animateEnterExit adds a slide
    // on top of this fade.
    AnimatedVisibility(
        visible = guideViewModel.isGridVisible(), // Manage visibility
        enter = fadeIn(), // Fade-in animation
        exit = fadeOut(), // Fade-out animation
    ) {
        // The backdrop is declared first, so the card is drawn above it and receives its own taps
        // instead of the backdrop closing the list.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopEnd,
        ) {
            // Background Box with 80% opacity
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(0.8f) // 80% opacity
                    .background(MaterialTheme.colorScheme.background)
                    .clickable {
                        // Close the suggestion list when clicks occur outside
                        guideViewModel.setGridVisible(false)
                    },
            )
            // Dropdown Card
            Card(
                modifier = Modifier
                    .animateEnterExit(
                        enter = slideInVertically { initialHeight: Int ->
                            -initialHeight // Slide in from the top
                        },
                        exit = slideOutVertically { targetHeight: Int ->
                            -targetHeight // Slide out to the top
                        },
                    ),
                shape = RoundedCornerShape(
                    0.dp,
                ),
            ) {
                LazyColumn(
                    modifier = Modifier.width(100.dp),
                ) {
                    // Keys are the slot timestamps, so two slots with the same timestamp would
                    // break the lazy list, which needs unique keys; contentType null puts every
                    // row in one type.
                    items(
                        count = timeSlots.size,
                        key = { timeSlots[it].timestamp },
                        contentType = { null },
                    ) { index: Int ->
                        timeSlots[index].let { timeSegment: TimeSegment ->
                            val hour: String = timeSegment.label

                            // Clickable comes before padding, so the padded area is also part of
                            // the tap target.
                            Text(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable(
                                        onClick = {
                                            onClick(timeSegment.timestamp)
                                        },
                                    )
                                    .padding(
                                        horizontal = Spacing.mediumGap,
                                        vertical = 10.dp,
                                    ),
                                text = hour,
                                textAlign = TextAlign.End,
                                style = if (timeSegment.timestamp == referenceTime) {
                                    // Equality is exact: with a reference time of 3600000, only a
                                    // slot whose timestamp is exactly 3600000 gets titleSmall, and
                                    // one at 3600001 does not.
                                    MaterialTheme.typography.titleSmall
                                } else {
                                    MaterialTheme.typography.bodyLarge
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}
