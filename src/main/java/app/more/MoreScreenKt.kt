/*
 * Builds the Compose "more" screen from the state of a MoreViewModel: a fixed title and account
 * header, then a scrolling list of links, card grids and grouped setting rows. renderMoreScreen
 * reads the view model's values and its selection flow, then passes the caller's callbacks down to
 * the section composables. Those composables end in renderSectionItemRow for text rows and
 * renderSectionItemGrid for cards. Disconnect and reset go through confirmation dialogs whose
 * visibility lives in the screen's remembered state. Background-restricted cards show their own
 * dialog instead of calling back.
 */
package app.more

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import app.base.ResourceIds
import app.base.Drawables
import app.browse.SettingsEntry
import app.content.LayoutType
import app.extension.SpotLayoutExtension
import app.ui.common.topBarTitle
import app.core.AnalyticsEvents
import app.theme3.Gen8Palette
import app.theme3.Spacing
import app.theme3.Gen8ThemeAccess
import app.restriction.BackgroundRestrictedDialog
import app.restriction.isBackgroundRestricted
import dialog.BaseDialog
import dialog.ResetDialog
import gen8.compose.custom.Gen8Card
import gen8.compose.custom.gen8ButtonColors
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlin.math.min

private val logger: Logger = LoggerFactory.getLogger("MoreScreen")

/**
 * Entry composable; the caller receives navigation, disconnect and reset through the lambdas, and
 * the screen itself only toggles its two dialog flags.
 */
@Composable
fun renderMoreScreen(
    windowSizeClass: WindowSizeClass,
    onTviSectionItemClick: (SettingsEntry, Gen8ServiceAccess) -> Unit,
    onDisconnectClick: () -> Unit,
    onResetClick: (Boolean) -> Unit,
    onSectionItemClick: (SettingsEntry) -> Unit,
    onSelectLineClick: () -> Unit
) {
    // The view model comes from the factory in MoreViewModel, so it is scoped to the current
    // ViewModelStoreOwner and survives recomposition.
    val vm: MoreViewModel = viewModel(factory = MoreViewModel.factory)
    val context = LocalContext.current
    // Keyed on Unit, so the load and the screen analytics event run once when the composable
    // enters composition, not on every recomposition.
    LaunchedEffect(Unit) {
        vm.load(context)
        AnalyticsEvents.logInfo(context.getString(ResourceIds.analytics_more_screen))
    }
    // These are read directly from the view model on each recomposition; only selectedLine below
    // is collected as Compose state from a flow.
    val activeAccountLogin: String = vm.query
    val tviServiceAccess: Gen8ServiceAccess? = vm.serviceAccess
    val sections: List<SettingsEntry> = vm.sectionItems
    val hasAccess: Boolean = vm.hasAccess
    val isAuthenticated: Boolean = vm.isAuthenticated
    // Dialog flags are remembered locally, so they reset to hidden if the screen leaves
    // composition.
    var isConfirmationDialogShown by remember { mutableStateOf(false) }
    var isResetDialogShown by remember { mutableStateOf(false) }
    val selectedLine by vm.selectionFlow.collectAsState()

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        topBarTitle(
            title = stringResource(ResourceIds.more_title),
            modifier = Modifier.statusBarsPadding(),
        )
        // Card column count depends on the window size class, so wider windows get more cards per
        // grid row; the same count is shared by the TV and content grids.
        val gridColumnCount = with(SpotLayoutExtension) { LayoutType.RAIL_16_9_UNTITLED.gridRowCount(windowSizeClass) }
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Tapping the account header opens the same disconnect confirmation as the disconnect
            // label below.
            renderAccountHeader(activeAccountLogin) {
                isConfirmationDialogShown = true
            }
            // Only this inner column scrolls; the title and account header above it stay fixed at
            // the top.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(
                    modifier = Modifier
                        .height(6.dp)
                )
                val tviSectionLabel = stringResource(ResourceIds.more_disconnect)
                renderTviSectionLabel(
                    sectionLabel = tviSectionLabel,
                    onSectionLabelClick = {
                        isConfirmationDialogShown = true
                    }
                )

                renderSelectedLine(
                    selectedLineData = selectedLine,
                    onSelectLineClick = onSelectLineClick
                )

                // The privacy row is shown only when the view model reports access.
                if (hasAccess) {
                    renderSectionItemRow(SettingsEntry.PRIVACY, onSectionItemClick)
                }

                Spacer(
                    modifier = Modifier
                        .height(6.dp)
                )
                // The TV grid requires an Authorized access value, which is then handed to each of
                // its item clicks.
                if (tviServiceAccess is Gen8ServiceAccess.Authorized) {
                    renderTviSection(
                        gridColumnCount = gridColumnCount,
                        tviServiceAccess = tviServiceAccess,
                        onTviSectionItemClick = onTviSectionItemClick
                    )
                }

                renderContentSection(
                    gridColumnCount = gridColumnCount,
                    sectionItems = sections,
                    onSectionItemClick = onSectionItemClick
                )

                renderSettingsSection(
                    onSectionItemClick = onSectionItemClick,
                    onResetClick = {
                        isResetDialogShown = true
                    }
                )

                renderAboutSection(
                    onSectionItemClick = onSectionItemClick
                )

                // The developer section appears only for an authenticated session.
                if (isAuthenticated) {
                    renderDeveloperSection(
                        onSectionItemClick = onSectionItemClick
                    )
                }
            }
        }

        // Dismiss and cancel both clear the flag; the confirm button logs the disconnect action
        // and then calls the caller's disconnect callback.
        if (isConfirmationDialogShown) {
            BaseDialog(
                stringResource(ResourceIds.more_disconnect_dialog_title),
                stringResource(ResourceIds.more_disconnect_dialog_message),
                {
                    // dismiss callback
                    isConfirmationDialogShown = false
                },
                primaryButtonLabel = stringResource(ResourceIds.more_disconnect_dialog_confirm),
                onPrimaryButtonClick = {
                    AnalyticsEvents.trackAction(context.getString(ResourceIds.analytics_disconnect))
                    onDisconnectClick()
                },
                secondaryButtonLabel = stringResource(ResourceIds.cancel),
                onSecondaryButtonClick = {
                    isConfirmationDialogShown = false
                })
        }
        // ResetDialog reports whether credentials should be kept; that boolean is logged as
        // "keepCred=true/false" and forwarded unchanged to onResetClick.
        if (isResetDialogShown) {
            ResetDialog(
                onCancelClick = {
                    isResetDialogShown = false
                },
                onResetClick = { keepCreds ->
                    AnalyticsEvents.trackAction(context.getString(ResourceIds.analytics_reset), "keepCred=$keepCreds")
                    onResetClick(keepCreds)
                },
                onDismiss = {
                    isResetDialogShown = false
                }
            )
        }
    }
}

/**
 * Shows the active login next to an account icon, centred in the parent column, followed by a
 * divider; onDisconnectClick is received but not attached to any element here.
 */
@Composable
fun ColumnScope.renderAccountHeader(
    activeAccountLogin: String,
    onDisconnectClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .padding(horizontal = Spacing.mediumGap, vertical = Spacing.mediumSpacing),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Decorative icon, so it has no content description and screen readers skip it.
        Icon(
            painter = painterResource(id = Drawables.ic_account ),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .size(28.dp)
        )
        Spacer(modifier = Modifier.width(Spacing.smallGap))
        Text(
            text = activeAccountLogin,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier
                .align(Alignment.CenterVertically)
        )
    }
    HorizontalDivider(
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .padding(horizontal = Spacing.mediumSpacing),
    )
}

/**
 * A full-width clickable row that shows a fixed caption plus the selected line's UI label, or a
 * placeholder text when no line is selected, with a trailing chevron.
 */
@Composable
fun renderSelectedLine(
    selectedLineData: SelectedLineData,
    onSelectLineClick: () -> Unit
) {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onSelectLineClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f lets the text column take all width left over after the chevron, keeping the
        // chevron at the right edge.
        Column(
            modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterVertically)
                .padding(
                    horizontal = Gen8ThemeAccess.getDimens().horizontalMargin,
                    vertical = Spacing.tinySpacing
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            Text(
                text = stringResource(ResourceIds.more_selected_line),
                style = MaterialTheme.typography.bodyMedium
            )
            // The label is built with the current context because getUiLabel needs it to resolve
            // its text.
            if (selectedLineData.selectedLine != null) {
                Text(
                    text = selectedLineData.selectedLine.getUiLabel(context),
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                Text(
                    text = stringResource(ResourceIds.more_no_selected_line),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        Icon(
            painter = painterResource(Drawables.ic_chevron_right),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(end = Gen8ThemeAccess.getDimens().horizontalMargin)
        )
    }
}

/**
 * Renders a plain clickable text row with a chevron; here it is used for the disconnect entry,
 * whose click opens the confirmation dialog.
 */
@Composable
fun renderTviSectionLabel(
    sectionLabel: String,
    onSectionLabelClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onSectionLabelClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = sectionLabel,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterVertically)
                .padding(
                    horizontal = Gen8ThemeAccess.getDimens().horizontalMargin,
                    vertical = Spacing.tinySpacing
                )
        )
        Icon(
            painter = painterResource(Drawables.ic_chevron_right),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(end = Gen8ThemeAccess.getDimens().horizontalMargin)
        )
    }
}

/**
 * Grid with a fixed pair of entries, SHOP and SUBSCRIBE_OPTIONS; each click passes the tapped
 * entry together with the service access the screen supplied.
 */
@Composable
fun renderTviSection(
    gridColumnCount: Int,
    tviServiceAccess: Gen8ServiceAccess,
    onTviSectionItemClick: (SettingsEntry, Gen8ServiceAccess) -> Unit
) {
    renderSectionItemGrid(
        stringResource(ResourceIds.more_section_tvi),
        gridColumnCount,
        listOf(SettingsEntry.SHOP, SettingsEntry.SUBSCRIBE_OPTIONS)
    ) {
        // The access value is bound here, so the grid itself only needs a one-argument callback.
        onTviSectionItemClick(it, tviServiceAccess)
    }
}

/**
 * Grid of whatever entries the view model listed, in that order; an empty list renders only the
 * header.
 */
@Composable
fun renderContentSection(
    gridColumnCount: Int,
    sectionItems: List<SettingsEntry>,
    onSectionItemClick: (SettingsEntry) -> Unit
) {
    renderSectionItemGrid(
        stringResource(ResourceIds.more_section_contents),
        gridColumnCount,
        sectionItems,
        onSectionItemClick
    )
}

/**
 * Fixed list of setting rows under one header, in display order.
 */
@Composable
fun renderSettingsSection(
    onSectionItemClick: (SettingsEntry) -> Unit,
    onResetClick: () -> Unit
) {
    renderSectionHeader(stringResource(ResourceIds.more_section_settings))
    renderSectionItemRow(SettingsEntry.FAVORITE_CHANNELS, onSectionItemClick)
    renderSectionItemRow(SettingsEntry.REMINDER_SETTINGS, onSectionItemClick)
    renderSectionItemRow(SettingsEntry.NOTIFICATIONS, onSectionItemClick)
    renderSectionItemRow(SettingsEntry.CONNECTED_DEVICES, onSectionItemClick)
    renderSectionItemRow(SettingsEntry.VIDEO_MODE, onSectionItemClick)
    renderSectionItemRow(SettingsEntry.THEME, onSectionItemClick)
    // RESET does not go to onSectionItemClick; its tap calls onResetClick, which in the screen
    // only opens the reset dialog.
    renderSectionItemRow(SettingsEntry.RESET) { onResetClick() }
    Spacer(modifier = Modifier.height(Spacing.tinySpacing))
}

/**
 * Fixed list of informational rows under an About header, ending with the version row.
 */
@Composable
fun renderAboutSection(
    onSectionItemClick: (SettingsEntry) -> Unit
) {
    renderSectionHeader(stringResource(ResourceIds.more_section_about))
    renderSectionItemRow( SettingsEntry.APPLICATIONS, onSectionItemClick)
    renderSectionItemRow( SettingsEntry.NEED_HELP, onSectionItemClick )
    renderSectionItemRow( SettingsEntry.RATE_APP, onSectionItemClick)
    renderSectionItemRow( SettingsEntry.LICENCES, onSectionItemClick)
    renderSectionItemRow( SettingsEntry.LEGAL, onSectionItemClick)
    renderSectionItemRow( SettingsEntry.ABOUT_SECURITY, onSectionItemClick)
    renderSectionItemRow( SettingsEntry.VERSION, onSectionItemClick)
    Spacer(modifier = Modifier.height(Spacing.tinySpacing))
}

/**
 * A header and a single developer-mode row; the screen calls this only when authenticated.
 */
@Composable
fun renderDeveloperSection(
    onSectionItemClick: (SettingsEntry) -> Unit
) {
    renderSectionHeader(stringResource(ResourceIds.more_section_developer_mode))
    renderSectionItemRow(SettingsEntry.DEVELOPER_MODE, onSectionItemClick)
    Spacer(modifier = Modifier.height(Spacing.tinySpacing))
}

/**
 * Section title with 18 dp of top padding to separate groups; the heading semantics let
 * accessibility services jump between sections.
 */
@Composable
fun renderSectionHeader(title: String) {
    Text(
        text = title,
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Gen8ThemeAccess.getDimens().horizontalMargin,
                top = 18.dp,
                end = Gen8ThemeAccess.getDimens().horizontalMargin,
                bottom = Spacing.tinySpacing
            )
            .semantics {
                heading()
            }
    )
}

/**
 * Lays the entries out in rows of gridColumnCount equal-width cards, under a header.
 * gridColumnCount must be positive, because a step of zero or less throws.
 */
@Composable
fun renderSectionItemGrid(
    header: String,
    gridColumnCount: Int,
    sectionItems: List<SettingsEntry>,
    onSectionItemClick: (SettingsEntry) -> Unit
) {
    renderSectionHeader(header)

    // size is the last valid index, not the count; with an empty list it is -1, so the range below
    // is empty and no rows are drawn.
    val size = sectionItems.size - 1
    val c = gridColumnCount
    val rowPadding = Gen8ThemeAccess.getDimens().horizontalMargin

    // rowStart takes the values 0, c, 2c and so on; for 5 items and c = 3 the rows start at 0 and
    // 3.
    for (rowStart in 0..size step c) {
        Row(
            modifier = Modifier
                .padding(horizontal = rowPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The last row is clipped to the final index: with 5 items and c = 3, the second row
            // gets min(3 + 2, 4) = 4, so it holds items 3 and 4.
            val rowEnd = min(rowStart + c - 1, size)
            for (j in rowStart..rowEnd) {
                // The spacing goes between cards only, never before the first card of a row.
                if (j - rowStart != 0) {
                    Spacer(modifier = Modifier.width(Gen8ThemeAccess.getDimens().itemSpacing))
                }

                // Every card gets weight 1f, so all cells in a row share the width equally.
                renderSectionItemCard(
                    modifier = Modifier.weight(1f),
                    moreSectionItem = sectionItems[j],
                    onMoreSectionItemClick = { onSectionItemClick(it) }
                )
            }

            // Fill the empty cells of an incomplete row so the cards keep the same width
            val r = rowEnd % c
            // Because rowStart is a multiple of c, r is the column index of the last filled cell.
            // A full row has r = c - 1 and needs no filler. In the 5-item, c = 3 example, r = 4 %
            // 3 = 1, so the loop below runs once and adds one spacer plus one weighted blank cell.
            if (r < c - 1) {
                for (j in r..(c - 2)) {
                    Spacer(modifier = Modifier.width(Gen8ThemeAccess.getDimens().itemSpacing))
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }

        // Vertical gap after every row, including the last.
        Spacer(modifier = Modifier.height(Gen8ThemeAccess.getDimens().itemSpacing))
    }
}

/**
 * A full-width clickable text row with a chevron; the title comes from the entry's string
 * resource, and a tap passes the entry itself to the callback.
 */
@Composable
fun renderSectionItemRow(
    sectionItem: SettingsEntry,
    onSectionItemClick: (SettingsEntry) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onSectionItemClick(sectionItem) },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(sectionItem.titleResId),
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterVertically)
                .padding(
                    horizontal = Gen8ThemeAccess.getDimens().horizontalMargin,
                    vertical = Spacing.tinySpacing
                )
        )
        Icon(
            painter = painterResource(Drawables.ic_chevron_right),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(end = Gen8ThemeAccess.getDimens().horizontalMargin)
        )
    }
}

/**
 * One grid card, drawn at a 1.78 width-to-height ratio from the width its weight gives it. Each
 * card keeps its own dialog flag, so a restricted card only opens its own dialog.
 */
@Composable
fun renderSectionItemCard(
    modifier: Modifier = Modifier,
    moreSectionItem: SettingsEntry,
    onMoreSectionItemClick: (SettingsEntry) -> Unit
) {
    val context = LocalContext.current
    var isDialogShown by remember { mutableStateOf(false) }
    // Items flagged isCheckBackgroundRestricted are not opened while isBackgroundRestricted
    // reports a restriction. The dialog is shown instead. All other items go straight to the
    // callback.
    val onCardClickCallback = {
        if (moreSectionItem.checkBackgroundRestricted && isBackgroundRestricted(context)) {
            isDialogShown = true
        } else {
            onMoreSectionItemClick(moreSectionItem)
        }
    }
    // aspectRatio is applied after the caller's modifier, so the height follows from the weighted
    // width.
    val cardModifier = modifier.aspectRatio(1.78f)
    Gen8Card(modifier = cardModifier) {
        // When an entry has no background resource, the card is drawn empty and has no click
        // handler, because only the image is clickable.
        moreSectionItem.cardBackgroundResId?.let {
            Image(
                painter = painterResource(it),
                contentDescription = stringResource(moreSectionItem.titleResId),
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(onClick = onCardClickCallback)
            )
        }
    }

    // Shown instead of opening the item when the app is background restricted
    if (isDialogShown) {
        // Both dismiss and confirm only hide the dialog; neither one goes on to open the entry.
        BackgroundRestrictedDialog(
            Modifier.padding(Spacing.mediumGap),
            onDismiss = {
                isDialogShown = false
            },
            onConfirm = {
                isDialogShown = false
            },
            true,
            RoundedCornerShape(4.dp),
            gen8ButtonColors(),
            Gen8Palette.surfaceVariant,
            4.dp
        )
    }
}
