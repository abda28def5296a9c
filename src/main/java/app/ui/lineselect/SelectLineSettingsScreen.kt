/*
 * Shows the line-selection settings screen: a view model supplies a state flow, and the screen
 * renders either a loading indicator or the account's lines with the current one marked. Tapping a
 * row passes that line to the view model's refreshSelectedLine. While the resulting state flags a
 * refresh, a blocking progress dialog covers the list. The navigation helpers at the end register
 * and open the screen under one route string, so both must keep the same value.
 */
package app.ui.lineselect

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.base.ResourceIds
import app.extension.navigateIfNotCurrent
import app.theme3.Spacing
import app.ui.common.topBarWithActions
import com.dalrera.android.tv.authent.model.VinciLine
import dialog.progressBlockingDialog
import gen8.compose.custom.LoadingIndicator
import ui.line.SelectableLineView

@Composable
fun SelectLineSettingsScreen(
    onBackClick: () -> Unit
) {
    // The view model is created through its own factory and scoped by viewModel() to the current
    // owner, so it survives recomposition instead of being rebuilt each time.
    val selectLineViewModel: SelectLineSettingsViewModel =
        viewModel(factory = SelectLineSettingsViewModel.factory)
    // Each new value emitted by stateFlow recomposes this screen with the latest state.
    val state by selectLineViewModel.stateFlow.collectAsState()

    Column (
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        topBarWithActions(
            stringResource(id = ResourceIds.selectLineSettingsTitle),
            onBackClick,
            Modifier.statusBarsPadding()
        )
        SelectLineSettingsView(
            state = state,
            onSelectLine = selectLineViewModel::refreshSelectedLine,
            onErrorRead = selectLineViewModel::clearError
        )
    }
}

/**
 * Declared on ColumnScope so the list below can use weight, which is only available inside a
 * Column.
 */
@Composable
private fun ColumnScope.SelectLineSettingsView(
    state: SelectLineState,
    onSelectLine: (VinciLine) -> Unit,
    onErrorRead: () -> Unit
) {
    // The when covers both subtypes of the sealed SelectLineState, so adding another subtype makes
    // this branch list incomplete until it is handled.
    when (state) {
        is SelectLineState.Loading -> LoadingIndicator()
        is SelectLineState.LinesLoaded -> {
            val context = LocalContext.current

            // Weight 1f gives the list all height left after the top bar and footer, keeping the
            // footer at the bottom while the list scrolls. selectableGroup groups the rows as one
            // set of choices for accessibility.
            LazyColumn(
                modifier = Modifier
                    .weight(
                        weight = 1f
                    )
                    .selectableGroup(),
                contentPadding = PaddingValues(
                    vertical = Spacing.smallGap
                )
            ) {
                populateLines(state = state, onSelectLine = onSelectLine)
            }
            // hasSingleLine is true only for exactly one line, so an empty list gets the
            // multiple-lines footer, just as a list of 3 does.
            Text(
                text = if (state.hasSingleLine) {
                    stringResource(id = ResourceIds.selectLineSingleLineFooter)
                } else {
                    stringResource(id = ResourceIds.selectLineMultipleLinesFooter)
                },
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.outlineVariant)
                    .fillMaxWidth()
                    .padding(Spacing.mediumGap),
                style = MaterialTheme.typography.bodySmall
            )

            // Display a progress dialog while the selected line is refreshed
            if (state.isRefreshingSelectedLine) {
                // Stays shown for as long as isRefreshingSelectedLine is true and goes away when a
                // later state clears the flag.
                progressBlockingDialog(
                    title = stringResource(id = ResourceIds.refreshingLineDialogTitle),
                    message = stringResource(id = ResourceIds.refreshingLineDialogMessage)
                )
            }
        }
    }
}

/**
 * Emits one header item followed by one item per line, so the lazy list holds lines.size + 1
 * entries.
 */
private fun LazyListScope.populateLines(
    state: SelectLineState.LinesLoaded,
    onSelectLine: (VinciLine) -> Unit
) {
    item {
        Text(
            text = if (state.hasSingleLine) {
                // The login is passed as the format argument of the header string.
                stringResource(ResourceIds.selectLineSingleLineHeader, state.login)
            } else {
                stringResource(ResourceIds.selectLineMultipleLinesHeader, state.login)
            },
            modifier = Modifier
                .padding(Spacing.mediumGap),
            style = MaterialTheme.typography.bodyMedium
        )
    }

    // Each row is marked selected by comparing its getLine() with state.selectedLine using ==,
    // which calls equals.
    items(
        items = state.lines
    ) { lineWithExtras ->
        SelectableLineView(
            line = lineWithExtras,
            selected = (lineWithExtras.getLine() == state.selectedLine),
            onLineSelected = onSelectLine
        )
    }
}

// Navigation
internal fun NavController.navigateToSelectLineSettings() =
    navigateIfNotCurrent(route = "select_line_settings")

/**
 * Uses the same "select_line_settings" route as navigateToSelectLineSettings; changing one without
 * the other breaks navigation to this screen.
 */
internal fun NavGraphBuilder.addSelectLineSettingsRoute(onBackClick: () -> Unit) =
    composable(route = "select_line_settings") {
        SelectLineSettingsScreen(onBackClick)
    }
