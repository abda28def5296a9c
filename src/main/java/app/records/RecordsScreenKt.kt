/*
 * Shows the user's recordings on a screen with two tabs: finished records in one, all other
 * statuses in the other, plus a footer with line and quota information. The navigation helpers
 * register and open this screen under a route built from the caller's origin. recordsScreen reads
 * the records, the selection and the footer data from a RecordsViewModel and builds the tabs, the
 * pager and the delete dialog. The view model's isFetching flag switches the screen into a
 * multi-select delete mode. updateActions rebuilds the top-bar actions whenever that flag or the
 * visible tab's list changes, and on every resume. While the mode is on, both the back arrow and
 * system back first turn it off.
 */
@file:JvmName("RecordsScreenKt")

package app.records

import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import ci.RecordProgramAction
import app.base.Drawables
import app.base.ResourceIds
import app.browse.ImageFormat
import app.browse.ScreenAction
import app.browse.TileSize
import app.browse.TopAppBarState
import app.core.AnalyticsEvents
import app.core.DateUtils
import app.core.WindowSizes
import app.extension.ImageUtils
import app.extension.getTimeBeforeStartLabel
import app.extension.navigateIfNotCurrent
import app.extension.toImages
import org.slf4j.LoggerFactory
import app.playback.state.RecordStatus
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import app.ui.common.DeleteView
import app.ui.common.EmptyView
import app.ui.common.topBarWithActions
import dialog.BaseDialog
import gen8.compose.custom.Gen8Card
import gen8.compose.custom.Gen8LinearProgressIndicator
import gen8.compose.custom.LoadingIndicator
import coil.compose.AsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.record.model.Record

private val logger = LoggerFactory.getLogger("RecordsScreen")


/**
 * Builds the same records_<from> route that addRecordsRoute registers, so from must match the
 * value used there; for example, from = home opens records_home.
 */
fun NavController.navigateToRecords(from: String) {
    navigateIfNotCurrent("records_$from")
}

/**
 * Registers the destination records_<from> with a top app bar whose back arrow ends up in
 * onBackClick. A record tap reports the Record, and the footer's settings button reports through
 * onRecordSettingsClick.
 */
fun NavGraphBuilder.addRecordsRoute(
    from: String,
    onBackClick: () -> Unit,
    onRecordClick: (Record) -> Unit,
    onRecordSettingsClick: () -> Unit,
) {
    composable("records_$from") {
        recordsScreen(
            TopAppBarState.WithTopAppBar(onBackClick),
            onRecordClick,
            onRecordSettingsClick
        )
    }
}

/**
 * Empty state that pairs the caller's message resource with the fixed records-empty icon.
 */
@Composable
fun noRecordView(
    @StringRes msgId: Int,
) {
    EmptyView(
        messageRes = msgId,
        iconRes = Drawables.recordsEmpty
    )
}

/**
 * Footer with a 70 dp row: the line label and quota label are stacked on the left and a settings
 * button sits on the right, with an optional quota progress bar underneath. Every data part may be
 * null and is then left out. An all-null RecordBottomInfoData leaves only the settings button on
 * the outline-variant background.
 */
@Composable
fun recordBottomInfoView(
    recordBottomInfoData: RecordBottomInfoData,
    onSettingsButtonClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.outlineVariant),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .height(70.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(
                        horizontal = 0.dp,
                        vertical = Spacing.smallGap
                    )
                    .align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.SpaceAround,
                horizontalAlignment = Alignment.Start
            ) {
                // getUiLabel needs the Context to resolve its text; a null selected line or a null
                // label both skip this Text.
                recordBottomInfoData.selectedLine?.getUiLabel(context)?.let {
                    Text(
                        modifier = Modifier
                            .padding(horizontal = Spacing.mediumGap),
                        text = it,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                recordBottomInfoData.quotaLabel?.let {
                    Text(
                        modifier = Modifier
                            .padding(horizontal = Spacing.mediumGap),
                        text = it,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            // The button is centred vertically in the fixed 70 dp row, whatever the height of the
            // label column.
            IconButton(onClick = onSettingsButtonClick,
                modifier = Modifier.align(Alignment.CenterVertically)
            ) {
                (RecordsScreenComposables.lambda3 as @Composable () -> Unit)()
            }
        }
        // The indicator takes a progress provider, so the value captured for this composition is
        // wrapped in a lambda.
        recordBottomInfoData.quotaProgress?.let { progress ->
            Gen8LinearProgressIndicator(
                progress = { progress }
            )
        }
    }
}

/**
 * Card for one record. A tap on the body sends WATCH once the record has started and UPDATE before
 * that, while the row's remove control sends DELETE through onRecordActionsClick. When isPlaying
 * is true the card gets a 2 dp border in the animated selected colour.
 */
@Composable
fun recordView(
    modifier: Modifier = Modifier,
    record: Record,
    channel: Channel?,
    canDeleteFlow: Flow<Boolean>,
    isPlaying: Boolean = false,
    onRecordClick: (RecordProgramAction) -> Unit,
    onRecordActionsClick: (RecordProgramAction) -> Unit,
    isSelectable: Boolean = true,
    isWatchEnabled: Boolean,
    isRecordingActionEnabled: Boolean,
    onDeleteSelected: (Boolean) -> Unit
) {
    val context = LocalContext.current
    // false is the initial value, so the toggle state reads false until canDeleteFlow emits its
    // first value.
    val canDelete = canDeleteFlow.collectAsState(false)
    // Records that have started are opened to watch; upcoming ones open their actions.
    val clickModifier = if (record.hasStarted) {
        Modifier.clickable {
            onRecordClick(RecordProgramAction.WATCH)
        }
    } else {
        Modifier.clickable {
            onRecordClick(RecordProgramAction.UPDATE)
        }
    }
    Gen8Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(
            containerColor = Gen8ThemeAccess.colors.cardBackground
        ),
        stroke = if (isPlaying) {
            BorderStroke(
                2.dp,
                animateColorAsState(
                    Gen8ThemeAccess.colors.selectedBorder,
                    label = "recordPlayingState"
                ).value
            )
        } else {
            null
        },
        content = {
            Column(
                modifier = clickModifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    // showFavorite receives isWatchEnabled, isFavorite receives
                    // isRecordingActionEnabled, onFavoriteChange receives onDeleteSelected, and
                    // favoriteState receives the collected canDelete. The remove control follows
                    // isSelectable.
                    RecordRowContent(
                        record = record,
                        context = context,
                        isPlaying = isPlaying,
                        channel = channel,
                        showFavorite = isWatchEnabled,
                        isFavorite = isRecordingActionEnabled,
                        onFavoriteChange = onDeleteSelected,
                        showRemove = isSelectable,
                        onRemove = { onRecordActionsClick(RecordProgramAction.DELETE) },
                        favoriteState = canDelete
                    ).Content()
                }
                Row(
                    modifier = Modifier.padding(
                        Spacing.smallGap
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // With an empty fallback list, only the small 16:9 image is asked for; when
                    // the result is null, no thumbnail is drawn and the weighted text column takes
                    // the whole row.
                    val url = ImageUtils.getImageUrl(
                        record.images.toImages(), context, ImageFormat.FORMAT_16_9, TileSize.SMALL, fallbackFormats = emptyList()
                    )
                    url?.let { imageUrl ->
                        // The thumbnail is dropped once it fails to load
                        val loadFailed = remember { mutableStateOf(false) }
                        if (loadFailed.value.not()) {
                            // A ratio of 1.78 is about 16:9, so at 60 dp high the image is about
                            // 107 dp wide (60 × 1.78 = 106.8).
                            AsyncImage(
                                model = ImageRequest.Builder(context)
                                    .data(imageUrl)
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier
                                    .height(60.dp)
                                    .aspectRatio(1.78f)
                                    .padding(end = Spacing.smallGap)
                                    .clip(RoundedCornerShape(4.dp)),
                                onError = {
                                    loadFailed.value = true
                                },
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }
                    Column(
                        modifier = Modifier
                            .height(60.dp)
                            .weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The subtitle is added after a slash only when it is non-null; title News
                        // with subtitle Evening shows "News / Evening", and a null subtitle leaves
                        // just News.
                        val title = "${record.title}${record.subtitle?.let { " / $it" } ?: ""}"
                        Text(
                            text = title,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The timestamps are divided by 1000 to get seconds; begin 1,000,000
                            // and end 4,600,000 give 3,600 seconds for formatLongDuration. A start
                            // label, when there is one, is added after " - ".
                            val durationSec = (record.endTimestamp - record.beginTimestamp) / 1000
                            val durationText = DateUtils.formatLongDuration(durationSec)
                            val startIn = record.getTimeBeforeStartLabel(context)
                            val startText = startIn?.let { " - $it" } ?: ""
                            Text(
                                text = "$durationText$startText",
                                style = MaterialTheme.typography.bodySmall.copy(
                                    fontWeight = FontWeight.Bold,
                                    color = MaterialTheme.colorScheme.tertiary
                                )
                            )
                        }
                    }
                }
            }
        })
}

/**
 * Full records screen. The optional top bar and the footer frame a weighted box that holds either
 * the empty or loading view, or the tab (or selection) bar above a two-page pager.
 * onActionsChanged receives the same action list that goes into vm.recordsSnapshot, and
 * lifecycleOwner controls when resume refreshes happen.
 */
@Composable
fun recordsScreen(
    screenType: TopAppBarState,
    onRecordClick: (Record) -> Unit,
    onRecordSettingsClick: () -> Unit,
    onActionsChanged: (List<ScreenAction>) -> Unit = {},
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current
) {
    // Comes from the current ViewModelStoreOwner through the given factory, so recompositions
    // reuse the same instance.
    val vm: RecordsViewModel =
        viewModel(factory = RecordsViewModel.factory)
    val context = LocalContext.current
    // Keyed on Unit, so the page view is tracked once each time the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsEvents.trackView(context.getString(ResourceIds.recordsAnalyticsPageName))
    }

    Column(
        modifier = Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val bottomData = vm.uiState.collectAsState()
        if (screenType is TopAppBarState.WithTopAppBar) {
            // Shown only for the WithTopAppBar state. In selection mode the back arrow just turns
            // the mode off; otherwise it calls the screen's onBackClick. The bar's actions are the
            // recordsSnapshot list that updateActions refills.
            topBarWithActions(
                title = stringResource(ResourceIds.recordsTitle),
                onNavigationIconClick = {
                    if (vm.isFetching) {
                        vm.setFetching(false)
                    } else {
                        screenType.onBackClick()
                    }
                },
                modifier = Modifier.statusBarsPadding(),
                actions = vm.recordsSnapshot
            )
        }

        // The weight lets the box take the height left between the top bar and the footer, and
        // maxWidth from its constraints drives the size class below.
        BoxWithConstraints(modifier = Modifier.weight(1f), content = {
            val isLoading = vm.isConnected
            val records = vm.pendingRecords
            val terminated = remember {
                // Tab 0 holds TERMINATED records in list order.
                derivedStateOf { records.filter { it.status == RecordStatus.TERMINATED } }
            }
            val pending = remember {
                derivedStateOf {
                    // Tab 1 holds every other status, earliest begin time first; begin times 300,
                    // 100 and 200 are shown as 100, 200, 300.
                    records.filter { it.status != RecordStatus.TERMINATED }.sortedBy { it.beginTimestamp }
                }
            }
            vm.dialog
            val showDeleteDialog = remember { mutableStateOf(false) }
            val pagerState = rememberPagerState(pageCount = { 2 })
            val selectedRecords = remember {
                // Follows the current page, so select-all, the delete actions and the empty checks
                // all apply only to the visible tab.
                derivedStateOf {
                    when (pagerState.currentPage) {
                        0 -> terminated.value
                        else -> pending.value
                    }
                }
            }
            val sizeClass = remember(maxWidth) {
                // Keyed on maxWidth, so the size class is recomputed only when the available width
                // changes.
                derivedStateOf { WindowSizes.dpToSizeClass(maxWidth) }
            }

            val coroutineScope = rememberCoroutineScope()
            LaunchedEffect(Unit) {
                // Each page change is stored in vm.tabSelected, and the pager is then animated to
                // that stored tab in a separate coroutine, so the collector is never suspended by
                // the animation.
                snapshotFlow { pagerState.currentPage }
                    .collect { page ->
                        vm.tabSelected = page
                        coroutineScope.launch {
                            pagerState.animateScrollToPage(vm.tabSelected)
                        }
                    }
            }

            DisposableEffect(lifecycleOwner) {
                // On every ON_RESUME the view model's updateRemoteongoing is called and the
                // actions are rebuilt for the visible tab. Other events are ignored.
                val observer = LifecycleEventObserver { _, event ->
                    when (event) {
                        Lifecycle.Event.ON_RESUME -> {
                            vm.updateRemoteongoing()
                            updateActions(vm, selectedRecords.value.isNotEmpty(), onActionsChanged)
                        }

                        else -> {}
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                // The observer is removed when the screen leaves composition or lifecycleOwner
                // changes, and a new one is added for the new owner.
                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
            }

            LaunchedEffect(vm.isFetching, selectedRecords.value) {
                // Runs again whenever the fetching flag or the visible tab's list changes, so the
                // bar switches between delete, cancel and no action.
                updateActions(
                    vm = vm,
                    hasRecords = selectedRecords.value.isNotEmpty(),
                    onActionsChanged = onActionsChanged
                )
            }

            if (vm.isFetching) {
                // Registered only while fetching, so system back first ends selection mode;
                // outside that mode, back goes to normal navigation.
                BackHandler {
                    vm.setFetching(false)
                }
            }

            if (records.isEmpty()) {
                // With no records at all, the empty message shows only when isConnected is false;
                // while it is true the loading indicator shows instead.
                if (isLoading.not()) {
                    noRecordView(ResourceIds.recordsEmptyMessage)
                } else {
                    LoadingIndicator()
                }
            } else {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The selection bar replaces the tabs only in selection mode and only when the
                    // visible tab has records. Select-all sets the selection to exactly that tab's
                    // list, and unselect-all sets it to an empty list.
                    if (vm.isFetching && selectedRecords.value.isNotEmpty()) {
                        DeleteView(
                            checked = vm.isSelected,
                            onSelectAllClick = { vm.replaceRecords(selectedRecords.value) },
                            onUnselectAllClick = { vm.replaceRecords(emptyList()) },
                            onDeleteClick = { showDeleteDialog.value = true }
                        )
                    } else {
                        TabRow(
                            selectedTabIndex = pagerState.currentPage,
                            modifier = Modifier.padding(top = 8.dp),
                            divider = RecordsScreenComposables.lambda1 as @Composable () -> Unit,
                            tabs = {
                                TabLabelContent(pagerState, coroutineScope)
                            }
                        )
                    }
                    // The pager has two pages, as rememberPagerState's pageCount gives. Each page
                    // gets both filtered lists, the shared dialog flag and its own index.
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.clipToBounds(),
                    ) {
                        PagerContent(
                            isLoading,
                            vm,
                            terminated,
                            pending,
                            pagerState,
                            onRecordClick,
                            context,
                            sizeClass,
                            showDeleteDialog,
                            page = it
                        )
                    }
                }
            }
            if (showDeleteDialog.value) {
                // The singular message is used only when getCount returns 1, and the plural one
                // for every other count, 0 included. Dismiss and cancel clear the selection only
                // outside selection mode. OK closes the dialog and then calls deleteSelected with
                // the context.
                BaseDialog(
                    title = stringResource(ResourceIds.recordsDeleteTitle),
                    message = stringResource(
                        if (vm.getCount() == 1) ResourceIds.recordsDeleteMessageSingle
                        else ResourceIds.recordsDeleteMessagePlural
                    ),
                    onDismiss = {
                        showDeleteDialog.value = false
                        if (!vm.isFetching) {
                            vm.clear()
                        }
                    },
                    primaryButtonLabel = stringResource(android.R.string.ok),
                    onPrimaryButtonClick = {
                        showDeleteDialog.value = false
                        vm.deleteSelected(context)
                    },
                    secondaryButtonLabel = stringResource(ResourceIds.cancel),
                    onSecondaryButtonClick = {
                        showDeleteDialog.value = false
                        if (!vm.isFetching) {
                            vm.clear()
                        }
                    }
                )
            }
        })
        // Placed after the weighted box in the column, so the footer stays at the bottom whatever
        // the length of the list.
        recordBottomInfoView(
            recordBottomInfoData = bottomData.value,
            onSettingsButtonClick = onRecordSettingsClick,
            modifier = Modifier
                .fillMaxWidth()
        )
    }
}

/**
 * Builds the action list: no action when the visible tab is empty, otherwise cancel while fetching
 * and delete when not. The list replaces the contents of vm.recordsSnapshot, which the top bar
 * shows, and is also passed to onActionsChanged.
 */
private fun updateActions(
    vm: RecordsViewModel,
    hasRecords: Boolean,
    onActionsChanged: (List<ScreenAction>) -> Unit
) {
    val actions = mutableListOf<ScreenAction>()
    val deleteAction = ScreenAction(ScreenAction.ScreenActionType.DELETE) { onDeleteAction(vm) }
    val cancelAction = ScreenAction(ScreenAction.ScreenActionType.CANCEL) { onCancelAction(vm) }
    if (hasRecords) {
        if (vm.isFetching) {
            actions.add(cancelAction)
        } else {
            actions.add(deleteAction)
        }
    }
    // The list is cleared and refilled in place, so the top bar, which holds this same list, sees
    // the new actions.
    vm.recordsSnapshot.clear()
    vm.recordsSnapshot.addAll(actions)
    onActionsChanged(actions)
}

/**
 * Clears the selection and then flips isFetching, so pressing delete enters selection mode with
 * nothing selected.
 */
private fun onDeleteAction(vm: RecordsViewModel) {
    vm.clear()
    vm.setFetching(vm.isFetching.not())
}

/**
 * Same steps as the delete action. Pressed while fetching, the flip turns selection mode off, and
 * the cleared selection does not carry over to the next time the mode is entered.
 */
private fun onCancelAction(vm: RecordsViewModel) {
    vm.clear()
    vm.setFetching(vm.isFetching.not())
}
