/*
 * Shows a grid of channel tiles, used either to edit favourites or to pick a channel to record.
 * favoriteChannelsScreen registers the favourites variant under a route built from the caller's
 * from value, and navigateToFavoriteChannels must build the identical string to reach it.
 * ChannelsScreen collects the channel list and filter text from ChannelListViewModel and renders a
 * ChannelView for each item. It sends taps either to the view model's favourite toggle or to the
 * caller's callback, depending on the mode. FavoriteChannelsInfoView draws a legend for the lock
 * badges that ChannelView puts on its tiles.
 */
package app.channels2

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.base.Drawables
import app.base.ResourceIds
import app.browse.TopAppBarState
import app.content.LayoutType
import app.core.AnalyticsEvents
import app.extension.SpotLayoutExtension
import app.extension.navigateIfNotCurrent
import app.gen8.channel.Gen8Channel
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import app.ui.common.ChannelTextFieldView
import app.ui.common.topBarWithActions
import coil.compose.AsyncImage
import coil.request.ImageRequest
import gen8.compose.custom.Gen8Card
import gen8.compose.custom.LoadingIndicator

fun NavGraphBuilder.favoriteChannelsScreen(
    from: String,
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit
) {
    // The route string here and in navigateToFavoriteChannels must stay identical; for from =
    // "home" both produce "favorite_channels_home".
    composable("favorite_channels_$from") {
        // No onClick is passed, so in this mode taps only reach the view model's favourite toggle.
        ChannelsScreen(
            windowSizeClass = windowSizeClass,
            mode = RecordTab.FAVORITES,
            screenType = TopAppBarState.WithTopAppBar(onBackClick)
        )
    }
}

fun NavController.navigateToFavoriteChannels(from: String) {
    navigateIfNotCurrent("favorite_channels_$from")
}

/**
 * Draws one square channel tile with the logo or a title fallback, the channel number, a favourite
 * badge and lock badges; the tile is dimmed and inert when it is not clickable in the current
 * mode.
 */
@Composable
private fun ChannelView(
    tabContext: RecordTab,
    channel: Gen8Channel,
    isRecord: Boolean,
    onClick: (Gen8Channel) -> Unit
) {
    val context = LocalContext.current
    // Local copy of the favourite flag, seeded from the channel on first composition and flipped
    // on tap, so the badge changes at once without waiting for the view model's list to emit
    // again.
    var showIcon by remember { mutableStateOf(channel.isFavorite) }

    // Favourites tiles are always tappable; in the record picker a tile is tappable only when
    // isRecord is true and the channel is both locked and recordable, and any other tab is never
    // tappable. Example: RECORD_PICKER, isRecord true, locked but not recordable gives false, so
    // the tile is dimmed.
    val isClickable = tabContext == RecordTab.FAVORITES ||
            (tabContext == RecordTab.RECORD_PICKER && isRecord && channel.isLocked() && channel.isRecordable)

    Gen8Card(
        Modifier.aspectRatio(
            1f
        )
    ) {

        Box(
            Modifier
                .let {
                    // The same flag drives the dimming and this modifier, so the visual state and
                    // the click handling always agree.
                    if (isClickable) {
                        it.clickable {
                            // The badge is toggled before the click is forwarded, so it shows the
                            // new state immediately.
                            if (tabContext == RecordTab.FAVORITES) {
                                showIcon = !showIcon
                            }
                            onClick(channel)
                        }
                    } else {
                        // Non-clickable tiles get the disabled background and half opacity instead
                        // of a click handler.
                        it.background(Gen8ThemeAccess.colors.disabledBackground).alpha(0.5f)
                    }
                }

        ) {
            // Set by the image's error callback and never cleared, so once loading fails this tile
            // keeps showing the title over the image area.
            var showText by remember {
                mutableStateOf(false)
            }
            // The request's data is whatever getDisplayName returns, and the request is rebuilt on
            // every recomposition of this Box.
            var request =
                ImageRequest.Builder(
                    context
                ).data(channel.getDisplayName(context))
                    .build()

            // The channel title is shown when the logo cannot be loaded
            AsyncImage(
                model = request,
                contentDescription = channel.getChannelTitle(),
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.Center)
                    .padding(20.dp),
                onError = {
                    showText = true
                },
                contentScale = ContentScale.Fit
            )

            // The title is capped at two lines with an ellipsis so it fits inside the square tile.
            if (showText) {
                Text(
                    channel.getChannelTitle(), modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center)
                        .padding(Spacing.smallGap),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontSize = 10.sp
                    )
                )
            }

            // The channel number sits in the top-left corner of every tile, whatever the mode.
            Text(
                channel.getNumber().toString(), modifier = Modifier
                    .padding(Spacing.smallGap)
                    .align(Alignment.TopStart),
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 9.sp
                )
            )

            // The favourite badge appears only in favourites mode and follows the local showIcon,
            // not the channel directly.
            if (tabContext == RecordTab.FAVORITES && showIcon) {
                Icon(
                    painter = painterResource(Drawables.favoriteBadge),
                    contentDescription = stringResource(ResourceIds.favoriteBadgeDescription),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(Spacing.smallGap)
                        .size(12.dp),
                    tint = Color.Unspecified
                )
            }

            // Bottom-right badge: a locked channel shows the not-recordable badge only when
            // isRecord is true and it cannot be recorded, otherwise nothing; an unlocked channel
            // always shows the unlocked badge.
            if (channel.isLocked()) {
                if (isRecord && !channel.isRecordable) {
                    Icon(
                        painter = painterResource(Drawables.notRecordableBadge),
                        contentDescription = stringResource(ResourceIds.notRecordableInfo),
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(Spacing.smallGap)
                            .size(12.dp)
                    )
                }
            } else {
                Icon(
                    painter = painterResource(Drawables.unlockedBadge),
                    contentDescription = stringResource(ResourceIds.unlockedInfo),
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(Spacing.smallGap)
                        .size(12.dp)
                )
            }


        }

    }
}

/**
 * onClick is only used outside favourites mode, and only for tiles ChannelView makes clickable;
 * when it is null such taps do nothing.
 */
@Composable
fun ChannelsScreen(
    windowSizeClass: WindowSizeClass,
    mode: RecordTab,
    screenType: TopAppBarState,
    onClick: ((Gen8Channel) -> Unit)? = null
) {
    val viewModel: ChannelListViewModel =
        viewModel(factory = ChannelListViewModel.factory)

    val context = LocalContext.current

    if (mode == RecordTab.FAVORITES) {
        // Keyed on Unit, so the screen-name event is logged once when the screen enters
        // composition, not on each recomposition.
        LaunchedEffect(Unit) {
            AnalyticsEvents.logInfo(context.getString(ResourceIds.favoriteChannelsScreenName))
        }
    }

    Column {
        // The top bar is drawn only for favourites with WithTopAppBar, because that state carries
        // the onBackClick used for navigation.
        if (mode == RecordTab.FAVORITES && screenType is TopAppBarState.WithTopAppBar) {
            topBarWithActions(
                title = stringResource(ResourceIds.favoriteChannelsTitle),
                onNavigationIconClick = screenType.onBackClick,
                modifier = Modifier.statusBarsPadding()
            )
        }

        Box(modifier = Modifier.fillMaxSize()) {
            // The fixed column count comes from the 1:1 rail layout for the current window size
            // class.
            val gridCell =
                with(SpotLayoutExtension) { LayoutType.RAIL_1_1.gridColumnCount(windowSizeClass) }
            // Keying remember on the view model keeps one flow across recompositions;
            // collectAsState starts at null, and that null shows the loading indicator below until
            // the first list arrives.
            val channels by remember(viewModel) { viewModel.getChannels() }.collectAsState(null)
            // isLoading is passed on as each tile's isRecord flag and as the legend's showInfo
            // flag. It therefore controls record-picker clickability, not-recordable badges and
            // the not-recordable legend row together.
            val isRecord = viewModel.isLoading
            // Starts as an empty string until the filter state emits, so the text field is never
            // given null.
            val filterText by viewModel.filterState.collectAsState("")

            channels?.let {
                Column {
                    // The large header banner appears only in the record picker.
                    if (mode == RecordTab.RECORD_PICKER) {
                        Box(
                            modifier = Modifier
                                .padding(bottom = Spacing.smallGap)
                                .background(MaterialTheme.colorScheme.inverseSurface)
                                .height(75.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                stringResource(ResourceIds.recordPickerHeader),
                                modifier = Modifier
                                    .fillMaxWidth(),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyLarge.copy(
                                    color = MaterialTheme.colorScheme.inverseOnSurface,
                                    fontSize = 32.sp
                                )
                            )
                        }
                    }

                    // Each typed value goes to updateFilter, and the trailing lambda clears the
                    // filter by setting it to an empty string.
                    ChannelTextFieldView(
                        Modifier
                            .padding(
                                horizontal = Gen8ThemeAccess.dimens.horizontalMargin,
                                vertical = 4.dp
                            )
                            .fillMaxWidth(),
                        filterText,
                        onValueChange = {
                            viewModel.updateFilter(it)
                        }) {
                        viewModel.updateFilter("")
                    }
                    // Apply the padding globally to the whole LazyVerticalGrid
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(
                            gridCell
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 56.dp),
                        contentPadding = PaddingValues(
                            horizontal = Gen8ThemeAccess.dimens.horizontalMargin,
                            vertical = Gen8ThemeAccess.dimens.verticalMargin
                        ),
                        verticalArrangement = Arrangement.spacedBy(
                            Gen8ThemeAccess.dimens.itemSpacing
                        ),
                        horizontalArrangement = Arrangement.spacedBy(
                            Gen8ThemeAccess.dimens.itemSpacing
                        ),
                    ) {
                        // Keys combine position and channel id: index 3 with id "abc" gives
                        // "3-abc", and a missing id gives "3-". Keys stay distinct even when ids
                        // repeat or are absent, but a channel that moves to another index gets a
                        // new key.
                        items(
                            count = channels!!.size,
                            key = { index ->
                                "$index-${channels?.get(index)?.channel?.id ?: ""}"
                            },
                            itemContent = { index ->
                                channels?.get(index)?.let { channelItem ->
                                    ChannelView(
                                        mode,
                                        channelItem,
                                        isRecord,
                                        onClick = {
                                            if (mode == RecordTab.FAVORITES) {
                                                // In favourites mode the view model owns the change;
                                                // ChannelView has already flipped its local badge.
                                                viewModel.toggleFavorite(channelItem)
                                            } else {
                                                // In other modes the tap goes to the caller's
                                                // callback, or nowhere if none was given.
                                                onClick?.invoke(channelItem)
                                            }
                                        }
                                    )
                                }
                            }
                        )
                    }
                }

                // The legend is aligned to the bottom of the enclosing Box and drawn after the
                // column, so it lies over the area the grid's 56dp bottom padding leaves at the
                // foot.
                FavoriteChannelsInfoView(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    showInfo = isRecord
                )
            } ?: LoadingIndicator()


        }
    }
}

/**
 * One legend line: an icon and the text describing it.
 */
@Composable
private fun FavoriteChannelsInfoRow(
    modifier: Modifier = Modifier,
    @StringRes text: Int,
    @DrawableRes icon: Int
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative (null content description) because the text beside it carries the
        // meaning.
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier .size(20.dp),
            tint = MaterialTheme.colorScheme.onBackground
        )

        // weight(1f) lets the text take all the width left after the 20dp icon.
        Text(
            stringResource(text),
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = Spacing.mediumGap),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Legend for the lock badges, using the same drawables and strings as ChannelView's bottom-right
 * badges.
 */
@Composable
private fun FavoriteChannelsInfoView(modifier: Modifier, showInfo: Boolean) {
    Column (
        modifier = modifier
            .background(MaterialTheme.colorScheme.outlineVariant)
            .padding(horizontal = Spacing.mediumGap, vertical = Spacing.smallGap)
    ) {
        // The not-recordable row appears only when showInfo is true, matching when tiles can show
        // that badge; the unlocked row is always shown.
        if (showInfo) {
            FavoriteChannelsInfoRow(
                modifier = Modifier.padding(bottom = Spacing.smallGap),
                text = ResourceIds.notRecordableInfo,
                icon = Drawables.notRecordableBadge
            )
        }
        FavoriteChannelsInfoRow(
            text = ResourceIds.unlockedInfo,
            icon = Drawables.unlockedBadge
        )
    }
}
