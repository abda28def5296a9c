/*
 * Shows a card at the top end of the enclosing Box when a line review result counts as a
 * notification. SelectedLineNotification gets the view model, filters the result and wraps the
 * card in a horizontal slide animation. It also builds the dismiss action, which calls
 * submitReviewResult with that result. SelectedLineNotificationView draws the card and calls
 * dismiss when it is tapped or after ten seconds. The description depends on the result subtype
 * and, for suspensions, on the line's parsed status and whether other lines exist.
 */
package ui.line

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.ColorResources
import app.base.Drawables
import app.base.ResourceIds
import app.status.LineStatus
import app.status.parseAccountStatus
import app.theme3.Spacing
import com.welvelia.android.gen8.core.model.SelectedLineReviewResult
import kotlinx.coroutines.delay

@Composable
fun BoxScope.SelectedLineNotification(result: SelectedLineReviewResult?) {
    // Requested before the early return, so the view model is looked up on every composition,
    // including those that show nothing.
    val viewModel: SelectedLineReviewViewModel = viewModel(factory = SelectedLineReviewViewModel.getFactory())
    // A null result, or one that isNotificationResult rejects, renders nothing.
    if (result == null || !result.isNotificationResult()) {
        return
    }

    // An offset equal to the full width moves the card entirely past its end edge when it slides
    // in or out.
    AnimatedVisibility(
        true,
        modifier = Modifier
            .width(320.dp)
            .padding(top = 70.dp)
            .align(Alignment.TopEnd),
        enter = slideInHorizontally(initialOffsetX = { it }),
        exit = slideOutHorizontally(targetOffsetX = { it })
    ) {
        // Keyed on the view model and the result, so the same lambda is reused across
        // recompositions and rebuilt only when either changes.
        val dismiss = remember(viewModel, result) { { viewModel.submitReviewResult(result) } }

        SelectedLineNotificationView(result, dismiss)
    }
}

@Composable
private fun SelectedLineNotificationView(result: SelectedLineReviewResult?, dismiss: () -> Unit) {
    // Keyed on the result, so a new result restarts the timer, and leaving composition cancels it
    // before dismiss runs.
    LaunchedEffect(result) {
        // 10 × 1000 ms, a ten-second display time.
        delay(10 * 1000L)
        dismiss()
    }

    // Only the start corners are rounded, so the card sits square against the end edge it is
    // aligned to.
    val shape = RoundedCornerShape(topStart = 8.dp, topEnd = 0.dp, bottomStart = 8.dp, bottomEnd = 0.dp)
    Card(modifier = Modifier
        .shadow(4.dp, shape)
        .width(320.dp)
        .clickable { dismiss() },
        shape = shape
    ) {
        Row(modifier = Modifier.background(colorResource(id = ColorResources.FACEBOOK_BACKGROUND_COLOR)), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painter = painterResource(id = Drawables.ic_logo_monochrome),
                contentDescription = null,
                modifier = Modifier
                    .width(50.dp)
                    .padding(horizontal = 5.dp),
                tint = Color.White
            )

            Column(modifier = Modifier
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(Spacing.smallGap)
            ) {
                Text(text = stringResource(ResourceIds.res_txt_22), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelLarge)
                // Other result subtypes give null, and the card then shows only the title.
                val description = when (result) {
                    is SelectedLineReviewResult.FoundAtLeastOneBetterLine -> stringResource(ResourceIds.res_txt_23)
                    is SelectedLineReviewResult.BecomeSuspended -> {
                        buildString {
                            append(
                                if (result.updatedLine.status.parseAccountStatus() == LineStatus.TERMINATED) {
                                    stringResource(ResourceIds.res_txt_25)
                                } else {
                                    stringResource(ResourceIds.res_txt_24)
                                }
                            )
                            if (result.existOtherLines) {
                                // The extra sentence is joined to the first one by a single space.
                                append(" ${stringResource(ResourceIds.res_txt_26)}")
                            }
                        }
                    }
                    else -> null
                }

                // Skips the second Text for a null or empty description, so no empty padded line
                // is drawn.
                if (!description.isNullOrEmpty()) {
                    Text(text = description, modifier = Modifier.padding(top = Spacing.smallGap), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
