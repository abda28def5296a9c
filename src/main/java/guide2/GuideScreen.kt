/*
 * Builds the TV guide screen in Compose: a title, NOW/TONIGHT/GRID tabs, a toolbar, the channel
 * list or grid, overlaid dropdowns and a bottom account banner. Nearly all state comes from one
 * GuideViewModel, read through its flows and changed through its setters, so tabs, dropdowns and
 * search only update the view model and the list recomposes from the new values. NOW and TONIGHT
 * show one row per channel, each row collecting that channel's programs. GRID reads paged
 * channel/program bundles and shows one scrolling column per channel, scrolled to the program
 * current at the view model's reference time. Clicks on a channel or program go up through
 * callbacks, along with the thematic selected at the moment of the click.
 */
package guide2

import android.content.Context
import app.base.Drawables
import app.base.ResourceIds
import app.core.AnalyticsEvents
import app.core.DateUtils
import app.extension.formatTime
import app.extension.getColorImageUrl
import app.extension.getEpisodeLabel
import app.extension.getImageUrlWithFallback
import app.extension.findCurrentProgramIndex
import app.extension.isFavoriteThematic
import app.extension.isFinished
import app.extension.isHighlighted
import app.theme3.Spacing
import app.ui.common.ChannelTextFieldView as ChannelTextField
import app.ui.common.topBarTitle
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import coil.compose.AsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.delay
import line.banner.SelectedLineBanner
import org.slf4j.LoggerFactory
import gen8.compose.custom.Gen8Tab
import gen8.compose.custom.Gen8Button
import gen8.compose.custom.Gen8OutlinedButton

private val log = LoggerFactory.getLogger("GuideScreen")

@Composable
fun GuideScreen(
    windowSizeClass: WindowSizeClass,
    onChannelOrProgramClick: (Channel, Program?, ChannelThematic?) -> Unit,
    onGoFavoriteChannelsClick: () -> Unit,
    goToNeedHelpChannels: () -> Unit
) {
    // The view model comes from the shared factory, so this composable and every child that
    // receives it read and change the same guide state.
    val viewModel = viewModel<GuideViewModel>(factory = GuideViewModel.viewModelFactory)
    val context = LocalContext.current

    // Keyed on Unit, so the analytics call runs once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsEvents.logInfo(context.getString(ResourceIds.guide_title), null)
    }
    // The initial value of false keeps the all-channels banner below hidden until getChannels()
    // emits.
    val error = viewModel.getChannels().collectAsState(initial = false)
    val value = viewModel.guideTypeFlow.collectAsState()
    val channelThematics = viewModel.selectedThematicChannels.collectAsState(initial = emptyList())
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        topBarTitle(stringResource(ResourceIds.guide_screen_title), modifier = Modifier.statusBarsPadding())
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            HorizontalDivider()
            val guideType = value.value
            GuideTypeTabs(guideType, viewModel::setGuideType)
            // True only for width classes other than Compact and Medium, which switches channel
            // rows to the wide layout with two program slots.
            val isWidth =
                windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact && windowSizeClass.widthSizeClass != WindowWidthSizeClass.Medium
            GuideToolbarRow(viewModel, isWidth)
            HorizontalDivider()
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // The dropdowns that follow are declared after the list in the same Box, so they
                // are drawn on top of it.
                SearchAndFavoritesButtonAndChannels(
                    viewModel = viewModel,
                    zappingChannels = channelThematics.value,
                    isWidth = isWidth,
                    onGoFavoriteChannelsClick = onGoFavoriteChannelsClick,
                    onChannelOrProgramClick = onChannelOrProgramClick
                )
                // Each dropdown callback first sets one of the view model's visibility flags to
                // false and then applies the chosen value, so the choice is applied with that flag
                // already off.
                GuideDropDownThematics(viewModel) { t ->
                    viewModel.setTonightVisible(false)
                    viewModel.selectThematic(t)
                }
                GuideDropDownDate(viewModel) { time ->
                    viewModel.setGridVisible(false)
                    viewModel.setReferenceTime(time)
                }
                GuideDropDownTime(viewModel) { filter ->
                    viewModel.setFilterVisible(false)
                    viewModel.setReferenceTime(filter)
                }
                // The banner needs both the error flag from getChannels() and a non-empty channel
                // list; with no channels the list shows its own empty message instead.
                if (error.value && channelThematics.value.isNotEmpty()) {
                    AllChannelsInOption(
                        modifier = Modifier.align(Alignment.BottomCenter),
                        onClick = goToNeedHelpChannels
                    )
                }
            }
        }

        SelectedLineBanner(showAccountStatusReason = true)
    }
}

/**
 * Shows one tab per guide type; picking a tab updates the view model and then records an analytics
 * event for that type.
 */
@Composable
private fun GuideTypeTabs(
    guideType: GuideViewModel.GuideType,
    onSelect: (GuideViewModel.GuideType) -> Unit
) {
    val context = LocalContext.current

    // The selected index is the enum ordinal, so the GuideType constants must stay declared in tab
    // order NOW, TONIGHT, GRID, or a different tab is highlighted than the one selected.
    TabRow(
        selectedTabIndex = guideType.ordinal,
        divider = {}
    ) {
        Gen8Tab(
            title = stringResource(ResourceIds.guide_tab_now),
            selected = guideType == GuideViewModel.GuideType.NOW
        ) {
            onSelect(GuideViewModel.GuideType.NOW)
            showGuideTypeToast(context, GuideViewModel.GuideType.NOW)
        }
        Gen8Tab(
            title = stringResource(ResourceIds.guide_tab_tonight),
            selected = guideType == GuideViewModel.GuideType.TONIGHT
        ) {
            onSelect(GuideViewModel.GuideType.TONIGHT)
            showGuideTypeToast(context, GuideViewModel.GuideType.TONIGHT)
        }
        Gen8Tab(
            title = stringResource(ResourceIds.guide_tab_grid),
            selected = guideType == GuideViewModel.GuideType.GRID
        ) {
            onSelect(GuideViewModel.GuideType.GRID)
            showGuideTypeToast(context, GuideViewModel.GuideType.GRID)
        }
    }
}

/**
 * Stacks the search field, the favorites button and then one of three bodies: an empty message,
 * the per-channel list for NOW and TONIGHT, or the paged grid for GRID.
 */
@Composable
private fun SearchAndFavoritesButtonAndChannels(
    viewModel: GuideViewModel,
    zappingChannels: List<Channel>,
    isWidth: Boolean,
    onGoFavoriteChannelsClick: () -> Unit,
    onChannelOrProgramClick: (Channel, Program?, ChannelThematic?) -> Unit
) {
    val selectedThematic = viewModel.selectedThematicFlow.collectAsState(initial = null)
    val value = viewModel.guideTypeFlow.collectAsState()

    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {

        SearchTextField(viewModel)

        // Only a thematic that isFavoriteThematic reports as the favorites one adds the button
        // linking to the favorite channels screen.
        val isSelectedFavoriteThematic =
            selectedThematic.value?.isFavoriteThematic(LocalContext.current) == true
        if (isSelectedFavoriteThematic) {
            FavoriteChannelsButton(onGoFavoriteChannelsClick)
        }

        when {
            // An empty list takes this branch whatever the guide type, so GRID with no channels
            // shows the message rather than an empty grid.
            zappingChannels.isEmpty() -> {
                val tvChannelsText =
                    if (selectedThematic.value?.isFavoriteThematic(LocalContext.current) == true) {
                        stringResource(ResourceIds.guide_no_favorite_channels)
                    } else {
                        stringResource(ResourceIds.guide_no_channels)
                    }

                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = tvChannelsText,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Spacing.mediumGap),
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center
                    )
                }
            }

            value.value != GuideViewModel.GuideType.GRID -> {
                // The click lambda reads selectedThematic.value when the click happens, so the
                // thematic passed up is the one current at that moment, not the one present when
                // the row was built.
                ColumnOfChannels(
                    viewModel,
                    zappingChannels,
                    isWidth,
                    onClick = { ch, pr ->
                        onChannelOrProgramClick(ch, pr, selectedThematic.value)
                    })
            }

            else -> {
                // Paging items are collected only in the GRID branch, so NOW and TONIGHT never
                // start the paged load.
                val programs = viewModel.filteredChannels.collectAsLazyPagingItems()
                val referenceTime = viewModel.referenceTimeFlow.collectAsState().value

                GridOfChannels(
                    zappingChannels,
                    programs,
                    referenceTime
                ) { ch, pr ->
                    onChannelOrProgramClick(ch, pr, selectedThematic.value)
                }
            }
        }

    }
}

/**
 * Shows the search field only while the selected thematic counts as the search thematic, writing
 * every keystroke into the view model's search filter.
 */
@Composable
private fun SearchTextField(viewModel: GuideViewModel) {
    val selectedThematic = viewModel.selectedThematicFlow.collectAsState(initial = null)
    // The derived state is remembered once but reads the selectedThematic State, so it recomputes
    // whenever the thematic changes and only triggers recomposition when the visibility result
    // flips.
    val isSearchVisible by remember {
        derivedStateOf { GuideViewModel.isSearchThematic(selectedThematic.value) }
    }
    val searchQuery = viewModel.getSearchFilterFlow().collectAsState(initial = "")

    if (isSearchVisible) {
        // The close icon clears the filter to an empty string rather than hiding the field, so the
        // field stays visible while the search thematic is selected.
        ChannelTextField(
            value = searchQuery.value,
            shape = RectangleShape,
            onValueChange = { viewModel.setSearchFilter(it) },
            onCloseIconClick = { viewModel.setSearchFilter("") }
        )
    }
}

/**
 * Full-width button to the favorite channels screen, followed by a divider that separates it from
 * the list.
 */
@Composable
private fun FavoriteChannelsButton(onGoFavoriteChannelsClick: () -> Unit) {
    Gen8Button(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.mediumGap, vertical = 4.dp),
        onClick = onGoFavoriteChannelsClick,
        text = stringResource(ResourceIds.guide_favorite_channels)
    )

    HorizontalDivider()
}

/**
 * Lazily lists one ChannelRow per channel, spaced by the small gap, with bottom padding so the
 * last row can scroll clear of the edge.
 */
@Composable
fun ColumnOfChannels(
    guideViewModel: GuideViewModel,
    channels: List<Channel>,
    isWidth: Boolean,
    onClick: (Channel, Program?) -> Unit
) {
    LazyColumn(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(Spacing.smallGap),
        contentPadding = PaddingValues(bottom = Spacing.mediumGap)
    ) {
        // The key joins index and id, so the same channel id appearing twice still gets distinct
        // keys: id 7 at positions 0 and 3 gives "0-7" and "3-7". A channel that changes position
        // gets a new key.
        itemsIndexed(
            items = channels,
            key = { index, channel -> "$index-${channel.id}" }
        ) { _, channel ->
            ChannelRow(
                viewModel = guideViewModel,
                channel = channel,
                isWidth = isWidth,
                onClick = onClick
            )
        }
    }
}

/**
 * Shows one channel's programs in either a wide or a compact layout, using the program list the
 * view model returns for that channel.
 */
@Composable
internal fun ChannelRow(
    viewModel: GuideViewModel,
    channel: Channel,
    isWidth: Boolean,
    onClick: (Channel, Program?) -> Unit
) {
    // Starts as null, so until the flow emits every slot receives a null program.
    val programsState = viewModel.getQuavaTix(channel).collectAsState(initial = null)
    val guideTypeState = viewModel.guideTypeFlow.collectAsState()
    // Read directly at composition rather than collected from a flow; in the compact layout it
    // picks which program index is shown.
    val isTonigh = viewModel.isNowVisible()

    if (isWidth) {
        // The wide layout shows the channel card followed by two equal-width slots, the first and
        // second programs; a missing entry gives a null program for that slot.
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth()
        ) {
            ChannelHeaderCard(
                channel = channel,
                modifier = Modifier
                    .height(78.dp)
                    .width(150.dp),
                onClick = { onClick(it, null) },
                imagePadding = 6.dp
            )

            ChannelListItem(
                modifier = Modifier.weight(1f),
                program = programsState.value?.let { pl -> pl.firstOrNull() },
                channel = channel,
                guideType = guideTypeState.value,
                isSelected = false,
                onClick = onClick
            )
            ChannelListItem(
                modifier = Modifier.weight(1f),
                program = programsState.value?.let { pl -> pl.getOrNull(1) },
                channel = channel,
                guideType = guideTypeState.value,
                isSelected = false,
                onClick = onClick
            )

        }
    } else {
        // The compact layout has one slot: the second program when isTonigh is true, otherwise the
        // first. With only one program and isTonigh true, getOrNull(1) yields null.
        ChannelListItem(
            modifier = Modifier.fillMaxWidth(),
            program = programsState.value?.let { pl ->
                if (isTonigh) {
                    pl.getOrNull(1)
                } else {
                    pl.firstOrNull()
                }
            },
            channel = channel,
            guideType = guideTypeState.value,
            isSelected = true,
            onClick = onClick
        )
    }
}

/**
 * Maps a guide type to its event string and sends it to analytics; nothing is displayed here. The
 * when covers every type, so a new GuideType constant will not compile until it gets a string.
 */
private fun showGuideTypeToast(context: Context, guideType: GuideViewModel.GuideType) {
    val message = when (guideType) {
        GuideViewModel.GuideType.NOW -> ResourceIds.guide_event_now
        GuideViewModel.GuideType.TONIGHT -> ResourceIds.guide_event_tonight
        GuideViewModel.GuideType.GRID -> ResourceIds.guide_event_grid
    }
    AnalyticsEvents.trackEvent(context.getString(message))
}

/**
 * Bottom banner with a help action and a dismiss action; either button hides it for as long as
 * this composable stays in composition.
 */
@Composable
private fun AllChannelsInOption(modifier: Modifier, onClick: () -> Unit) {
    // Plain remember, so the dismissed state is lost if the banner leaves composition, for example
    // when the error flag or channel list changes and it is shown again.
    val isExtended = remember { mutableStateOf(false) }

    if (!isExtended.value) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.outlineVariant),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = stringResource(ResourceIds.guide_all_channels_message),
                modifier = Modifier.padding(
                    horizontal = Spacing.mediumGap,
                    vertical = Spacing.smallGap
                ),
                style = MaterialTheme.typography.bodyMedium
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = Spacing.mediumGap, end = Spacing.mediumGap, bottom = 4.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // The help button hides the banner before calling onClick, so going back to the
                // guide does not show it again.
                Gen8OutlinedButton(
                    onClick = {
                        isExtended.value = true
                        onClick()
                    },
                    text = stringResource(ResourceIds.guide_all_channels_help)
                )

                Gen8Button(
                    modifier = Modifier.padding(start = Spacing.smallGap),
                    onClick = {
                        isExtended.value = true
                    },
                    text = stringResource(ResourceIds.guide_all_channels_dismiss)
                )
            }
        }
    }
}

/**
 * Square-cornered channel card: number at top start, logo centered, the title in place of the logo
 * while it has not loaded, and an unavailable icon when there is no stream.
 */
@Composable
private fun ChannelHeaderCard(
    modifier: Modifier = Modifier,
    channel: Channel,
    imagePadding: Dp = 4.dp,
    onClick: (Channel) -> Unit
) {
    Card(
        modifier = modifier
            .shadow(2.dp)
            .clickable { onClick(channel) },
        shape = RoundedCornerShape(0.dp)
    ) {
        Box {
            // The channel title is shown until the logo has loaded
            val showTitle = remember { mutableStateOf(true) }
            Text(
                text = channel.number.toString(),
                modifier = Modifier
                    .padding(5.dp)
                    .align(Alignment.TopStart),
                style = MaterialTheme.typography.labelMedium
            )
            // onSuccess is the only place that hides the title, so while the logo loads, or if it
            // fails, the text title stays on top of the image area.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(channel.getColorImageUrl())
                    .build(),
                contentDescription = channel.title,
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.Center)
                    .padding(imagePadding),
                onSuccess = { showTitle.value = false },
                contentScale = ContentScale.Fit
            )
            if (showTitle.value) {
                Text(
                    text = channel.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center)
                        .padding(5.dp),
                    style = MaterialTheme.typography.labelMedium,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // Only channels whose isStreamAvailable is false get the small icon at the bottom end;
            // available channels show nothing there.
            if (!channel.isStreamAvailable) {
                Icon(
                    painter = painterResource(Drawables.ic_channel_unavailable),
                    contentDescription = stringResource(ResourceIds.channel_unavailable),
                    modifier = Modifier
                        .padding(5.dp)
                        .size(14.dp)
                        .align(Alignment.BottomEnd),
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
        }
    }
}

/**
 * Horizontal paged grid: each paging item becomes a 150dp column of one channel's programs, and
 * items load as the row scrolls.
 */
@Composable
fun GridOfChannels(
    totalChannels: List<Channel>,
    lazyChannels: LazyPagingItems<GuideViewModel.QuavaTixData>,
    referenceTime: Long,
    onClick: (Channel, Program?) -> Unit
) {
    val lazyColumnState = rememberLazyListState()

    LazyRow(
        modifier = Modifier,
        state = lazyColumnState,
        contentPadding = PaddingValues(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // itemKey reads the key through the paging items, so each channel column keeps a stable
        // identity by serviceId when pages load or reorder.
        items(
            count = lazyChannels.itemCount,
            key = lazyChannels.itemKey { it.channel.serviceId },
            contentType = { "ChannelProgramData" }
        ) { index ->
            val quavaTix = lazyChannels[index]
            GridColumn(
                referenceTime,
                quavaTix?.channel,
                quavaTix?.programs ?: emptyList(),
                onClick
            )
        }
    }
}

/**
 * One grid column: a channel card over a vertical program list scrolled to the program current at
 * referenceTime, or a spinner while the channel is null.
 */
@Composable
internal fun GridColumn(
    referenceTime: Long,
    channel: Channel?,
    list: List<Program>,
    onClick: (Channel, Program?) -> Unit
) {
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
        modifier = Modifier.width(150.dp)
    ) {
        if (channel != null) {
            ChannelHeaderCard(
                channel = channel,
                modifier = Modifier
                    .height(50.dp)
                    .fillMaxWidth(),
                onClick = { onClick(it, null) },
            )

            // A loaded channel with no programs shows a centered message in place of the list.
            if (list.isEmpty()) {
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier.fillMaxSize()
                ) {
                    Text(
                        text = stringResource(ResourceIds.guide_no_programs),
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(10.dp)
                    )
                }
            } else {
                // A negative index means no program matched the reference time; the list then
                // opens at the top. For example -1 gives initialIndex 0, while 5 opens on the
                // sixth program.
                val currentIndex = list.findCurrentProgramIndex(referenceTime)
                val initialIndex = if (currentIndex >= 0) currentIndex else 0
                // The initial index is used only when the state is first created, so later changes
                // to referenceTime depend on the effect below to move the list.
                val column = rememberLazyListState(initialIndex)

                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(Spacing.smallGap),
                    contentPadding = PaddingValues(top = 4.dp, bottom = Spacing.mediumGap),
                    modifier = Modifier.fillMaxWidth(),
                    state = column
                ) {
                    // Index plus program id keeps keys unique even if a program id repeats within
                    // one channel's list.
                    itemsIndexed(
                        items = list,
                        key = { index, program -> "$index-${program.id}" },
                    ) { _, program ->
                        GridProgram(channel, program, onClick)
                    }
                }

                // Keyed on channel and currentIndex, so a new reference time that moves the
                // current program from 5 to 6 cancels the pending effect and starts a new one.
                // After the 200 ms wait it scrolls only when item 6 is not already first visible;
                // an index of -1 never scrolls.
                LaunchedEffect(channel, currentIndex) {
                    // Wait briefly, then scroll to the current program if needed
                    delay(200)
                    if (column.firstVisibleItemIndex != currentIndex && currentIndex >= 0) {
                        column.scrollToItem(
                            index = currentIndex
                        )
                    }
                }

            }
        } else {

            // A null channel means its paged item is not loaded yet, so a centered spinner stands
            // in for the whole column.
            CircularProgressIndicator(modifier = Modifier.Companion.align(Alignment.CenterHorizontally))
        }
    }
}

/**
 * One program card in a grid column; a click passes both the channel and this program to the
 * handler.
 */
@Composable
internal fun GridProgram(
    channel: Channel,
    program: Program,
    onClick: (Channel, Program) -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(4.dp)
            .clickable {
                onClick(channel, program)
            },
        shape = RoundedCornerShape(0.dp)
    ) {
        // Finished programs are drawn at half opacity, so past programs stay visible but dimmed.
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier
                .alpha(if (program.isFinished()) 0.5f else 1f),
        ) {
            // Only highlighted programs get the image header, kept near 16:9 by the 1.78 ratio,
            // with a progress overlay while the program is airing.
            if (program.isHighlighted()) {
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier.aspectRatio(1.78f)
                ) {
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(program.getImageUrlWithFallback())
                            .build(),
                        contentDescription = null,
                        placeholder = painterResource(Drawables.program_placeholder),
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                    if (program.isAiring) {
                        showProgramProgress(
                            modifier = Modifier.align(Alignment.BottomCenter),
                            channel,
                            program
                        )
                    }
                }
            }

            Text(
                text = program.title.toString(),
                style = MaterialTheme.typography.labelMedium,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 4.dp, end = 4.dp, top = 4.dp)
            )
            // A null or empty episode label adds no prefix; any other label is followed by " - "
            // before displayTitle, giving "label - displayTitle".
            val episode = program.getEpisodeLabel()?.let {
                if (it.isEmpty()) "" else "$it - "
            } ?: ""
            Text(
                text = "$episode${program.displayTitle}",
                style = MaterialTheme.typography.labelSmall,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.secondary,
                modifier = Modifier.padding(start = 4.dp, end = 4.dp)
            )
            Row(
                modifier = Modifier
                    .height(20.dp)
                    .padding(start = 4.dp, end = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = program.startDateMs.formatTime(),
                    modifier = Modifier,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1
                )
                // Milliseconds become whole seconds through integer division before formatting:
                // 5,400,000 ms passes 5400, and 1,500 ms passes 1.
                Text(
                    text = stringResource(
                        ResourceIds.guide_program_duration,
                        DateUtils.formatDuration(program.durationMs / 1000)
                    ),
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    modifier = Modifier.padding(start = 5.dp)
                )
                // Live programs add a 45dp live badge after the start time and duration in the
                // same 20dp-high row.
                if (program.isLive) {
                    Image(
                        painter = painterResource(Drawables.ic_live),
                        contentDescription = stringResource(ResourceIds.guide_live),
                        modifier = Modifier
                            .padding(start = 5.dp)
                            .size(45.dp)
                    )
                }
            }
        }
    }
}
