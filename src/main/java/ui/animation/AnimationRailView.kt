/*
 * Draws one horizontal content rail: a header, a lazy row of item tiles, an optional trailing
 * show-more tile and a dialog for restricted actions. A highlighted rail is drawn as a loading
 * state. It uses placeholder items, a loading header and no show-more tile. Tapping the header
 * sets popupState when the action needs authentication and the app is background-restricted. The
 * dialog below the column reads that flag, and both of its callbacks clear it. Every other tap is
 * forwarded to the caller through onContentClick or onShowMoreClick.
 */
package ui.animation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.browse.Rail
import app.content.LayoutType
import app.core.FakeItemFactory
import app.extension.isAuthenticationRequired
import app.extension.SpotLayoutExtension.computeShowMoreHeight
import androidx.compose.ui.unit.Dp
import app.restriction.BackgroundRestrictedDialog
import app.restriction.isBackgroundRestricted
import app.theme3.Gen8Palette
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import app.ui.common.RailHeaderView
import app.ui.common.RailItemView
import app.ui.common.RailShowMoreView
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import gen8.compose.custom.gen8ButtonColors
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("AnimationRailView")

@Composable
fun AnimationRailView(
    animationRail: Rail,
    fakeItemCount: Int,
    ratio: Dp,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (String, Action, LayoutType) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A highlighted rail replaces its real contents with fakeItemCount generated items. For
    // example, 5 gives five tiles drawn with showPlaceholder set to true.
    val items = if (animationRail.highlighted) {
        FakeItemFactory.createFakeItems(fakeItemCount) as List<Content>
    } else {
        animationRail.contents
    }

    // An empty list renders nothing at all, including the header, the spacer and any pending
    // dialog.
    if (items.isNotEmpty()) {
        val context = LocalContext.current

        // Remembered so the dialog flag survives recomposition. It is true only while the
        // restricted-action dialog should be visible.
        val popupState = remember { mutableStateOf(false) }

        Column(modifier = modifier) {
            // A non-null rank string resource takes precedence over the rail's display title. The
            // header is clickable only when the rail has an action.
            RailHeaderView(
                title = animationRail.rank?.let { stringResource(it) } ?: animationRail.getDisplayTitle(),
                loading = animationRail.highlighted,
                clickable = animationRail.action != null,
                onClick = {
                    animationRail.action?.let { action ->
                        // Restricted actions show a dialog instead of opening the rail
                        if (isAuthenticationRequired(action) && isBackgroundRestricted(context)) {
                            popupState.value = true
                        } else {
                            onShowMoreClick(animationRail.getDisplayTitle(), action, animationRail.layout)
                        }
                    }
                }
            )

            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(Spacing.smallPadding),
                contentPadding = PaddingValues(
                    horizontal = Gen8ThemeAccess.dimens.horizontalMargin,
                    vertical = 0.dp
                ),
            ) {
                // The index prefix keeps LazyRow keys unique even when two items share an id. For
                // example, id 7 at positions 0 and 3 gives the keys 0-7 and 3-7.
                items(
                    count = items.size,
                    key = { index -> "$index-${items[index].id}" },
                    itemContent = { index ->
                        val item = items[index]
                        RailItemView(
                            content = item,
                            layout = animationRail.layout,
                            width = ratio,
                            showPlaceholder = animationRail.highlighted
                        ) {
                            onContentClick(item)
                        }
                    }
                )

                // The show-more tile appears only for a non-highlighted rail with an action. Its
                // height is computed from the layout and the same ratio that is passed as each
                // item's width.
                val rail = if (animationRail.highlighted) null else animationRail.action
                if (rail != null) {
                    item {
                        RailShowMoreView(
                            modifier = Modifier.height(
                                animationRail.layout.computeShowMoreHeight(
                                    ratio
                                )
                            )
                        ) {
                            onShowMoreClick(
                                animationRail.getDisplayTitle(),
                                rail,
                                animationRail.layout
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(Spacing.mediumGap))
        }

        // Drawn outside the Column and only while the flag is set. Dismissing or confirming just
        // clears the flag, which removes the dialog on the next recomposition.
        if (popupState.value) {
            BackgroundRestrictedDialog(
                modifier = Modifier.padding(Spacing.mediumGap),
                onDismiss = {
                    popupState.value = false
                },
                onConfirm = {
                    popupState.value = false
                },
                restricted = true,
                shape = RoundedCornerShape(4.dp),
                colors = gen8ButtonColors(),
                defaultElevation = 4.dp
            )
        }
    }
}
