package ui.animation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.base.ResourceIds
import app.browse.AnimationOnfy
import app.browse.OnfyContent
import app.extension.createFakeChannel
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import app.ui.common.RailHeaderView
import app.ui.common.RailOnfyView
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import gen8.compose.custom.Gen8Button
import kotlinx.coroutines.flow.flow

/**
 * Draws one channel card with a play button when stacked is true; otherwise draws a header above
 * two channel cards side by side. Any click calls onOnfyContentClick with the card's channel and
 * its current program, which may be null.
 */
@Composable
fun AnimationOnfyView(
    animationOnfy: AnimationOnfy,
    stacked: Boolean,
    onOnfyContentClick: (Channel, Program?) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (stacked) {
        // STACKED MODE (single channel)
        val content = if (animationOnfy.isLoadingChannels && animationOnfy.content1 == null) {
            // While channels are still loading and content1 is absent, a placeholder channel is
            // shown. Its flow { } never emits, so its collected state stays null and the card
            // keeps reporting the not-yet-loaded state.
            OnfyContent(createFakeChannel(), flow { })
        } else {
            // If loading has ended and content1 is still null, the elvis return below exits the
            // composable and nothing is drawn.
            if (animationOnfy.content1 != null) {
                animationOnfy.content1
            } else {
                null
            }
        } ?: return

        // Collecting with an initial null gives a state that is null until the flow's first
        // emission. Each later emission recomposes this function.
        val programResultPrimary = content.programFlow.collectAsState(initial = null)
        // Only a Success result yields a program. Any other DataResult, or a null state, leaves
        // program null, so the card and button get no program.
        val program = if (programResultPrimary.resultOfPrimary() is DataResult.Success) {
            (programResultPrimary.resultOfPrimary() as DataResult.Success).result as Program?
        } else {
            null
        }

        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The card spans the full width, minus the theme's horizontal margin on both sides.
            RailOnfyView(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = Gen8ThemeAccess.getDimens().horizontalMargin,
                        vertical = 0.dp,
                    ),
                channel = content.channel,
                program = program,
                isLoaded = animationOnfy.isLoadingChannels || programResultPrimary.resultOfPrimary() == null,
                onClick = { onOnfyContentClick(content.channel, program) },
            )
            // The button is disabled only while the placeholder is shown. Loading with a null
            // content1 is the one case that reaches here with content1 null, because any other
            // null case returned earlier.
            Gen8Button(
                onClick = {
                    onOnfyContentClick(content.channel, program)
                },
                modifier = Modifier
                    .padding(
                        top = Spacing.smallGap,
                    )
                    .align(Alignment.CenterHorizontally),
                text = stringResource(id = ResourceIds.animation_onfy_title),
                icon = Icons.Filled.PlayArrow,
                enabled = !animationOnfy.isLoadingChannels || animationOnfy.content1 != null
            )
        }

    } else {
        // DOUBLE MODE (two channels)
        val contentPrimary =
            if (animationOnfy.isLoadingChannels && animationOnfy.content1 == null) {
                // The first slot uses the same placeholder rule as stacked mode: loading with no
                // content1 shows a fake channel whose flow never emits.
                OnfyContent(createFakeChannel(), flow { })
            } else {
                if (animationOnfy.content1 != null) {
                    animationOnfy.content1
                } else {
                    null
                }
            } ?: return

        // The second slot follows the same rule with content2. If either slot is null after
        // loading ends, the whole view returns empty. For example, content1 present, content2 null
        // and not loading draws nothing at all.
        val contentSecondChannel =
            if (animationOnfy.isLoadingChannels && animationOnfy.content2 == null) {
                OnfyContent(createFakeChannel(), flow { })
            } else {
                if (animationOnfy.content2 != null) {
                    animationOnfy.content2
                } else {
                    null
                }
            } ?: return

        // Each slot collects its own flow separately, so one card can show its program while the
        // other still waits for its first emission.
        val programResultPrimary = contentPrimary.programFlow.collectAsState(initial = null)
        val programResultSecond = contentSecondChannel.programFlow.collectAsState(initial = null)

        val programPrimary = if (programResultPrimary.resultOfChannel() is DataResult.Success) {
            (programResultPrimary.resultOfChannel() as DataResult.Success).result as Program?
        } else {
            null
        }

        val programSecondChannel =
            if (programResultSecond.resultOfSecondChannel() is DataResult.Success) {
                (programResultSecond.resultOfSecondChannel() as DataResult.Success).result as Program?
            } else {
                null
            }

        // The outer column takes the caller's modifier in this mode too
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header spinner shows only while channels are loading and neither flow has
            // emitted yet. One emission from either slot turns it off.
            RailHeaderView(
                title = stringResource(id = ResourceIds.animation_onfy_title),
                loading = animationOnfy.isLoadingChannels &&
                        programResultPrimary.resultOfChannel() == null &&
                        programResultSecond.resultOfSecondChannel() == null,
                clickable = false,
                onClick = { },
            )
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both cards take weight 1f, so they split the width left after the spacer
                // equally. The margin is applied only on this card's start side and the other
                // card's end side.
                RailOnfyView(
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            start = Gen8ThemeAccess.getDimens().horizontalMargin,
                        ),
                    channel = contentPrimary.channel,
                    program = programPrimary,
                    isLoaded = animationOnfy.isLoadingChannels || programResultPrimary.resultOfChannel() == null,
                    onClick = { onOnfyContentClick(contentPrimary.channel, programPrimary) },
                )

                Spacer(modifier = Modifier.width(Spacing.smallPadding))

                RailOnfyView(
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            end = Gen8ThemeAccess.getDimens().horizontalMargin,
                        ),
                    channel = contentSecondChannel.channel,
                    program = programSecondChannel,
                    isLoaded = animationOnfy.isLoadingChannels || programResultSecond.resultOfSecondChannel() == null,
                    onClick = { onOnfyContentClick(contentSecondChannel.channel, programSecondChannel) },
                )
            }
            // The bottom gap is added only in double mode. The stacked column ends at its button.
            Spacer(modifier = Modifier.height(Spacing.mediumGap))
        }
    }
}

/**
 * Each of these three helpers returns the state's current value. Reading it during composition
 * subscribes the caller to later changes. The helpers differ only in name, and each call site
 * pairs with one of them.
 */
private fun State<DataResult<*>?>.resultOfChannel() = this.value

private fun State<DataResult<*>?>.resultOfSecondChannel() = this.value

private fun State<DataResult<*>?>.resultOfPrimary() = this.value
