/*
 * Shows a list of FaqEntry items built from a view model's state flow. HelpScreen collects the
 * state and draws an optional top bar, then picks one of three bodies: a loading indicator for
 * Empty, a lazy list for Entries, or a centred error message for Error. EntryList reads the
 * entries from that same State and draws header entries with HelpHeader. All other entries become
 * clickable rows through HelpEntry, which passes the tapped entry back to the caller's
 * onHelpEntryClick.
 */
package app.faq

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.Drawables
import app.base.ResourceIds
import app.browse.TopAppBarState
import app.core.AnalyticsEvents
import app.core.NetworkUtils
import app.theme3.Spacing
import app.ui.common.topBarWithActions
import com.dalrera.android.tv.faq.model.FaqEntry
import gen8.compose.custom.LoadingIndicator
import org.slf4j.LoggerFactory

private val TAG = LoggerFactory.getLogger("HelpScreen")

@Composable
fun HelpScreen(
    screenType: TopAppBarState,
    onHelpEntryClick: (faqEntry: FaqEntry) -> Unit
) {
    val viewModel: HomeViewModel = viewModel(factory = HomeViewModel.factory)
    val context = LocalContext.current
    // Keying the effect on Unit means the log runs once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsEvents.logInfo(context.getString(ResourceIds.helpScreenToast))
    }

    // collectAsState subscribes for as long as the screen stays in composition, so each new value
    // recomposes the when below.
    val state = viewModel.channelsUiState.collectAsState()

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the WithTopAppBar variant supplies an onBackClick, so the bar is drawn only in that
        // case.
        if (screenType is TopAppBarState.WithTopAppBar) {
            topBarWithActions(
                title = stringResource(id = ResourceIds.helpScreenTitle),
                screenType.onBackClick, Modifier.statusBarsPadding())
        }
        when (state.value) {
            is FaqUiState.Empty -> {
                LoadingIndicator()
            }
            is FaqUiState.Entries -> {
                LazyColumn(
                    contentPadding = PaddingValues(vertical = Spacing.smallGap),
                ) {
                    // The State object is passed instead of its value, and EntryList reads it
                    // while the list builds its items.
                    EntryList(state = state, onHelpEntryClick = onHelpEntryClick)
                }
            }
            is FaqUiState.Error -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // align(Center) overrides the Box's TopStart alignment for this child, so the
                    // message sits in the middle of the screen.
                    Text(
                        text = stringResource(
                            id = NetworkUtils.selectMessageRes(LocalContext.current, ResourceIds.helpErrorMessage)
                        ),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(Spacing.mediumGap),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}

/**
 * This is a LazyListScope builder, not a composable, so it can only be called inside a lazy list's
 * content block, as HelpScreen does.
 */
private fun LazyListScope.EntryList(
    state: State<FaqUiState>,
    onHelpEntryClick: (faqEntry: FaqEntry) -> Unit
) {
    // Precondition: the state must be Entries when this runs, or the cast throws
    // ClassCastException. HelpScreen calls it only from its Entries branch.
    val uiState = state.value as FaqUiState.Entries
    val entries = uiState.entries
    items(entries) { entry ->
        when (entry) {
            is FaqEntry.FaqHeaderEntry -> {
                // Header entries get no click handler, so only non-header rows report taps.
                HelpHeader(entry.entryText)
            }
            else -> {
                HelpEntry(
                    entry = entry,
                    onHelpEntryClick = onHelpEntryClick
                )
            }
        }
    }
}

@Composable
private fun HelpEntry(entry: FaqEntry, onHelpEntryClick: (faqEntry: FaqEntry) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = {
                onHelpEntryClick.invoke(entry)
            }),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the details and static variants provide text here. Any other non-header variant
        // gets an empty label but is still clickable.
        val entryText = when (entry) {
            is FaqEntry.FaqDetailsEntry -> entry.entryText
            is FaqEntry.FaqStaticEntry -> entry.entryText
            else -> ""
        }
        Text(
            text = entryText,
            modifier = Modifier
                .weight(1f)
                .padding(
                    horizontal = Spacing.mediumSpacing,
                    vertical = Spacing.tinySpacing
                ),
            style = MaterialTheme.typography.bodyMedium,
        )
        // A null contentDescription makes accessibility services skip the icon, so the row's text
        // is what gets read out.
        Icon(
            painter = painterResource(id = Drawables.helpEntryIcon),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(end = Spacing.mediumSpacing),
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }
}
