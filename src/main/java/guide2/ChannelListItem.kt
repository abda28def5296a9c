/*
 * Draws one fixed-height, clickable row of a channel guide: a left thumbnail area for the channel
 * and its program, followed by either the program's details or a "no program" message. Every value
 * shown comes from the Channel and the nullable Program passed in; the composable keeps no state
 * of its own except two remembered values for the logo fallback. When isSelected is true, the
 * thumbnail also gets a gradient overlay, the channel number and the channel logo, and the title
 * takes the logo's place if the logo fails to load. A tap only forwards the same channel and
 * program to onClick, so the caller decides what selection or navigation follows.
 */
package guide2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.base.Drawables
import app.base.ResourceIds
import app.extension.formatTime
import app.extension.getColorImageUrlForContext
import app.extension.getDisplayTitle
import app.extension.getEpisodeLabel
import app.extension.getImageUrl
import app.theme3.Spacing
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val logger: Logger = LoggerFactory.getLogger("ChannelListItem")

@Composable
fun ChannelListItem(
    modifier: Modifier = Modifier,
    program: Program?,
    channel: Channel,
    guideType: GuideViewModel.GuideType,
    isSelected: Boolean,
    onClick: (channel: Channel, program: Program?) -> Unit
) {
    // The card has a fixed height of 78dp, and the thumbnail below derives its size from it. The
    // click lambda captures the current channel and program, so a row with no program still
    // reports its channel and passes null for the program.
    Card(
        modifier = modifier
            .height(78.dp)
            .clickable { onClick(channel, program) }
            .shadow(
                elevation = 2.dp
            ),
        shape = RoundedCornerShape(0.dp)
    ) {
        // The end padding keeps the trailing no-access icon off the card edge. The start has no
        // padding, so the thumbnail sits flush against the left edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = Spacing.smallGap),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The box fills the row height and sets its width from the aspect ratio: 78dp × 1.78
            // gives about 139dp. Children are stacked in order, so later ones (overlay, number,
            // logo, progress) draw on top of the program image.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(1.78f),
                contentAlignment = Alignment.TopStart
            ) {

                // The image URL comes from the program, so a row with a null program passes null
                // data here. Crop fills the whole box even when the picture's proportions differ.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(
                            program?.getImageUrl()
                        )
                        .build(),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // The overlay, number, logo and fallback title exist only while the row is
                // selected. Because the remembered state below lives inside this branch, it leaves
                // composition on deselection and starts fresh on the next selection.
                if (isSelected) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(brush = Brush.linearGradient(listOf(Color(0xAAFFFFFF), Color.Transparent)))
                    )
                    Text(
                        channel.number.toString(),
                        modifier = Modifier
                            .padding(horizontal = 7.dp, vertical = 4.dp)
                            .align(Alignment.TopStart),
                        color = Color.Black,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // These two values are keyed to nothing, so they survive recomposition but
                    // only within the selected branch's lifetime.
                    var errorImage by remember {mutableStateOf(false)}
                    var description by remember {mutableStateOf(channel.title)}
                    // If the logo fails to load, onError sets the flag that shows the text title
                    // below. It also clears the content description, so the title is not announced
                    // twice: once by the image and once by the text.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(channel.getColorImageUrlForContext(LocalContext.current))
                            .build(),
                        contentDescription = description,
                        modifier = Modifier
                            .size(68.dp)
                            .padding(Spacing.mediumGap),
                        onError = {
                            errorImage = true
                            description = ""
                        }
                    )
                    // This fallback takes the place of a failed logo: up to three lines of the
                    // channel title, centred vertically in the thumbnail, ending with an ellipsis
                    // if too long.
                    if(errorImage) {
                    Text(
                        text = channel.title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.Center)
                            .padding(7.dp),
                        style = MaterialTheme.typography.labelMedium.copy(color = Color.Black, fontSize = 10.sp),
                        textAlign = TextAlign.Left,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3
                    )
                    }
                }
                // This call comes last in the box, so whatever it draws sits above the image and
                // the selection layers, aligned to the bottom centre. It runs whether or not a
                // program exists.
                showProgramProgress(Modifier.align(Alignment.BottomCenter),  channel, program)
            }

            // With no program, the row shows only a single-line placeholder next to the thumbnail.
            // Time, badges and the no-access icon are not drawn in this case.
            if (program == null) {
                Text(
                    text = stringResource(id = ResourceIds.guideNoProgram),
                    modifier = Modifier.padding(10.dp),
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
            } else {
                // SpaceBetween spreads the three lines (title, episode/subtitle, time) across the
                // full card height, so spare space falls between them rather than at the bottom.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = Spacing.smallGap, top = 6.dp, bottom = 4.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A null title becomes an empty string, so the first line still keeps its slot
                    // and the lines below do not move up.
                    Text(
                        text = program.title?: "",
                        style = MaterialTheme.typography.labelMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )


                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A badge is drawn only for a non-null, non-empty label, so both null and
                        // "" leave the subtitle starting at the row start. Border is applied
                        // between two paddings, so the outline sits 4dp from the text and 4dp from
                        // the subtitle.
                        program.getEpisodeLabel()?.takeIf { it.isNotEmpty() }?.also { episodeLabel ->
                            Text(
                                episodeLabel, modifier = Modifier
                                    .padding(end = 4.dp)
                                    .border(
                                        1.dp,
                                        MaterialTheme.colorScheme.secondary,
                                        RoundedCornerShape(4.dp)
                                    )
                                    .padding(horizontal = 4.dp, vertical = 1.dp),
                                MaterialTheme.colorScheme.secondary,
                                style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
                            )
                        }


                        Text(
                            text = program.getDisplayTitle()?: "",
                            color = MaterialTheme.colorScheme.secondary,
                            style = MaterialTheme.typography.labelSmall,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )



                    }

                    Row(
                        modifier = Modifier.height(20.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        // The format resource receives the start time first and the end time
                        // second. Both are formatted from their millisecond values by the same
                        // extension.
                        Text(
                            text = String.format(
                                stringResource(id = ResourceIds.guideTimeRangeFormat),
                                program.startDateMs.formatTime(),
                                program.endDateMs.formatTime()
                            ),
                            modifier = Modifier,
                            style = MaterialTheme.typography.bodyMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )

                        // The live badge follows the time text at a fixed 45dp size. It appears
                        // only when the program reports itself as live.
                        if (program.isLive) {
                            Image(
                                painter = painterResource(id = Drawables.liveBadge),
                                contentDescription = stringResource(id = ResourceIds.guideLiveDescription),
                                modifier = Modifier
                                    .padding(start = 5.dp)
                                    .size(45.dp)
                            )
                        }

                        // The weighted spacer takes all remaining width, which pushes the
                        // no-access icon to the row's far end whether or not the live badge is
                        // present.
                        Spacer(modifier = Modifier.weight(1f))
                        // The icon marks channels without access. Its tint follows the theme's
                        // onBackground colour so it matches light or dark themes.
                        if (!channel.isAccess) {
                            Icon(
                                painter = painterResource(id = Drawables.noAccessIcon),
                                contentDescription = stringResource(id = ResourceIds.channelNoAccessDescription),
                                modifier = Modifier.size(14.dp),
                                tint = MaterialTheme.colorScheme.onBackground
                            )
                        }
                    }


                }

            }
        }
    }
}
