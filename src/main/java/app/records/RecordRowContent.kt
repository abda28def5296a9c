/*
 * Draws one record as a horizontal row with these parts in order: a channel logo or a small
 * spacer, the record's time range label, an optional pulsing status icon, and at the far end a
 * favorite toggle or a remove button. Every input comes through the constructor, so the class
 * holds no state of its own beyond what Compose remembers inside Content(). The status icon and
 * the trailing action each pick at most one branch. Recording takes priority over playing, and the
 * favorite toggle takes priority over remove.
 */
package app.records

import app.playback.state.RecordStatus
import android.content.Context
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.base.Drawables
import app.base.ResourceIds
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.record.model.Record
import app.extension.getColorImageUrl
import app.extension.getTimeRangeLabel
import app.theme3.Spacing
import gen8.compose.custom.FavoriteIcon

/**
 * Row body renderer (vector + string resources).
 */
internal class RecordRowContent(
    private val record: Record,
    private val context: Context,
    private val isPlaying: Boolean,
    private val channel: Channel?,
    private val showFavorite: Boolean,
    private val isFavorite: Boolean,
    private val onFavoriteChange: (Boolean) -> Unit,
    private val showRemove: Boolean,
    private val onRemove: (Record) -> Unit,
    private val favoriteState: State<Boolean>
) {
    /**
     * Must be called from a composable context; it reads MaterialTheme and remembers animation
     * state in the composition.
     */
    @Composable
    fun Content() {
        Row(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // remember has no keys, so the URL is computed when this slot is first composed and is
            // then kept across recompositions. channel is a plain constructor value, not snapshot
            // state.
            val channelLogoUrl by remember {
                derivedStateOf {
                    channel?.getColorImageUrl()
                }
            }

            // A logo is loaded through Coil only when the channel exists and yields a URL. It is
            // padded by smallGap and fitted into 25dp with ContentScale.Inside, which shrinks
            // larger images but never enlarges smaller ones.
            channelLogoUrl?.let { url ->
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(url)
                        .build(),
                    contentDescription = channel?.title,
                    modifier = Modifier
                        .padding(Spacing.smallGap)
                        .size(25.dp),
                    contentScale = ContentScale.Inside
                )
            }

            // Without a logo, this gap keeps the time label from touching the row's start edge.
            if (channelLogoUrl == null) {
                Spacer(modifier = Modifier.width(Spacing.smallGap))
            }

            Text(
                text = record.getTimeRangeLabel(context),
                modifier = Modifier.padding(vertical = Spacing.smallGap),
                style = MaterialTheme.typography.bodySmall.copy(
                    color = MaterialTheme.colorScheme.tertiary,
                    fontWeight = FontWeight.Bold
                )
            )

            // There is no else branch, so a record that is neither recording nor playing shows no
            // status icon.
            when {
                // This branch is checked first, so a recording record shows the recording
                // indicator even when isPlaying is true.
                record.status == RecordStatus.RECORDING -> {
                    // Petite icône d'enregistrement pulsante.
                    val infiniteRec = rememberInfiniteTransition(
                        label = "recordIsRecordingTransition"
                    )
                    // The scale swings from 1f to 1.2f over 1000 ms and back again, a 2000 ms
                    // cycle. It repeats for as long as this branch stays composed.
                    val scale by infiniteRec.animateFloat(
                        initialValue = 1f,
                        targetValue = 1.2f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(1000),
                            repeatMode = RepeatMode.Reverse
                        ),
                        label = "recordIsRecordingAnimation"
                    )
                    // Color.Unspecified leaves the drawable's own colors untinted.
                    Icon(
                        painter = painterResource(id = Drawables.recordingIndicator),
                        contentDescription = stringResource(id = ResourceIds.recordingLabel),
                        modifier = Modifier
                            .padding(start = Spacing.smallGap)
                            .size(16.dp)
                            .scale(scale),
                        tint = Color.Unspecified
                    )
                }
                // Reached only when the record is not recording.
                isPlaying -> {
                    // Icône de lecture (flèche) pulsante.
                    val infiniteTransition = rememberInfiniteTransition(
                        label = "recordIsPlayingTransition"
                    )
                    // This uses the same 1000 ms reversing pulse as the recording icon, but with
                    // its own transition and labels.
                    val scale by infiniteTransition.animateFloat(
                        initialValue = 1f,
                        targetValue = 1.2f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(1000),
                            repeatMode = RepeatMode.Reverse
                        ),
                        label = "recordIsPlayingAnimation"
                    )
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = stringResource(id = ResourceIds.playingLabel),
                        modifier = Modifier
                            .padding(start = Spacing.smallGap)
                            .size(20.dp)
                            .scale(scale),
                        tint = MaterialTheme.colorScheme.tertiary
                    )
                }
            }

            // weight(1f) takes all leftover width in the Row and pushes the trailing Box to the
            // end.
            Spacer(modifier = Modifier.weight(1f))

            Box(
                modifier = Modifier.align(Alignment.CenterVertically),
                contentAlignment = Alignment.TopStart
            ) {
                // When showFavorite is true, the remove button is never shown, even if
                // favoriteState is false; in that case the box stays empty.
                if (showFavorite) {
                    // favoriteState only decides whether the icon is shown. Reading .value here
                    // makes the row recompose when that state changes.
                    if (favoriteState.value) {
                        // isFavorite is passed as the current value, and onFavoriteChange is
                        // forwarded unchanged.
                        FavoriteIcon(
                            isFavorite = isFavorite,
                            onFavoriteChanged = onFavoriteChange
                        )
                    }                } else if (showRemove) {
                    // A click passes this row's own record to onRemove.
                    IconButton(
                        onClick = { onRemove(record) },
                        content = RecordsScreenComposables.lambda2 as @Composable () -> Unit
                    )
                }
            }
        }
    }
}
