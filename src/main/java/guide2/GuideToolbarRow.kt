/*
 * Draws the guide's toolbar strip from the view model's guide type, selected thematic and
 * reference time, and sends taps back to the view model. The row always shows the thematic entry
 * on the left. In GRID mode it adds date and time buttons. In any other mode it instead shows an
 * on/off filter toggle, unless hideFilter is set. Values are collected as state, so a change in
 * any flow recomposes the row.
 */
package guide2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.base.Drawables
import app.base.ResourceIds
import app.theme3.Spacing

import com.dalrera.android.tv.live.model.ChannelThematic

@Composable
fun GuideToolbarRow(
    guideViewModel: GuideViewModel,
    hideFilter: Boolean,
)  {
    val guideType by guideViewModel.guideTypeFlow.collectAsState()
    // The initial null means the label falls back to the default thematic string until the flow
    // first emits.
    val selectedChannelThematic: ChannelThematic? by guideViewModel.selectedThematicFlow.collectAsState(initial = null)
    val referenceTime by guideViewModel.referenceTimeFlow.collectAsState()
    // The now toggle and the grid buttons never show together, because one needs GRID and the
    // other needs anything but GRID; hideFilter only affects the non-grid case.
    val displayNowButton = guideType != GuideViewModel.GuideType.GRID && !hideFilter
    val displayGridButtons = guideType == GuideViewModel.GuideType.GRID
    // Any non-GRID type other than NOW uses the tonight label; the value is only read when the
    // toggle is active.
    val type = if (guideType == GuideViewModel.GuideType.NOW) ResourceIds.guideFilterNow
    else ResourceIds.guideFilterTonight

    // height(50.dp) comes before fillMaxSize, so the fill can only stretch the width and the strip
    // stays 50dp tall.
    BoxWithConstraints(modifier = Modifier.height(50.dp).fillMaxSize()) {
        Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically){
            //selected thematic
            Row(modifier = Modifier.clickable { guideViewModel.toggleTonightFilter() }.weight(1f), verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(painter = painterResource(Drawables.thematicMenuIcon),
                    contentDescription = "",modifier = Modifier.size(50.dp),
                    tint = MaterialTheme.colorScheme.onBackground)
                Text(text = selectedChannelThematic?.name?:stringResource(ResourceIds.guideDefaultThematic), style = MaterialTheme.typography.labelLarge)
            }
            // labels next to the date and time icons are only shown on wide screens
            val width = this@BoxWithConstraints.maxWidth
            // The check uses the box's maximum width, not the screen width, so a narrow container
            // hides the labels even on a large display.
            val isTabletSize = width > Spacing.tabletMinWidth

            if (displayGridButtons) {
                //date
                Row(
                    modifier = Modifier.padding(horizontal = 4.dp).clickable { guideViewModel.toggleNowFilter() },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(painter = painterResource(Drawables.dateIcon),
                        contentDescription = "",modifier = Modifier.size(50.dp).padding(12.dp),
                        tint = MaterialTheme.colorScheme.onBackground)
                    if (isTabletSize) {
                        val context = LocalContext.current
                        // The fixed 100dp width keeps the time button in place as the day label
                        // changes length.
                        Text(text = GuideViewModel.formatDayLabel(context, referenceTime), modifier = Modifier.width(100.dp),
                            style = MaterialTheme.typography.bodyMedium)
                    }
                }
                //time
                Row(
                    modifier = Modifier.padding(horizontal = 4.dp).clickable { guideViewModel.toggleGridFilter() },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(painter = painterResource(Drawables.timeIcon),
                        contentDescription = "",modifier = Modifier.size(50.dp).padding(12.dp),
                        tint = MaterialTheme.colorScheme.onBackground)
                    if (isTabletSize) {
                        // The fixed 80dp width stops the row from shifting as the time text
                        // changes.
                        Text(text = GuideViewModel.formatTime(referenceTime), modifier = Modifier.width(80.dp),
                            style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }

            //now filter button
            if (displayNowButton) {
                // Read as a plain call, not collected from a flow, so this value is only refreshed
                // when something else makes the row recompose.
                val active = guideViewModel.isNowVisible()
                Row(
                    modifier = Modifier.clickable {
                            // Tonight is switched off first, then the now flag is flipped. The
                            // click reads isNowVisible() afresh rather than using the captured
                            // active value.
                            guideViewModel.setTonightVisible(false)
                            guideViewModel.setNowVisible(!guideViewModel.isNowVisible())
                    }.fillMaxHeight().padding(horizontal = Spacing.mediumGap),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // An inactive toggle shows the off label. An active toggle shows the now or
                    // tonight label chosen above.
                    Text(
                        text = stringResource(if (!active) ResourceIds.guideFilterOff else type),
                        modifier = Modifier.padding(end = Spacing.smallGap),
                        style = MaterialTheme.typography.labelLarge
                    )
                    //state
                    Icon(painter = painterResource(if (!active) Drawables.toggleOffIcon else Drawables.toggleOnIcon),
                        contentDescription = "",modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.onBackground)
                }
            }
        }
    }
}
