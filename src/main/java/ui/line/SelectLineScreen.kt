/*
 * Renders the line-selection screen: a fixed title, then either a loading indicator or a
 * scrollable list of lines framed by a description and a footer. The view model comes from its
 * factory, and its stateFlow is collected as Compose state. Each recomposition reads the current
 * value and hands it down to SelectLineView, which branches on the state type. Picking a row calls
 * refreshSelectedLine, while the state's isRefreshingSelectedLine flag drives a blocking progress
 * dialog over the list.
 */
package ui.line

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.ResourceIds
import app.theme3.Spacing
import com.dalrera.android.tv.authent.model.VinciLine
import com.welvelia.android.gen8.core.model.SelectedLineReviewResult
import dialog.progressBlockingDialog
import gen8.compose.custom.LoadingIndicator

@Composable
fun SelectLineScreen() {
    // viewModel
    val viewModel = viewModel<SelectLineViewModel>(
        factory = SelectLineViewModel.FACTORY
    )
    // observe states
    val state = viewModel.stateFlow.collectAsState()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(ResourceIds.select_line_title),
            modifier = Modifier.padding(Spacing.mediumGap),
            style = MaterialTheme.typography.titleSmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // Passes method references, so the view never holds the view model. onLineSelected goes to
        // refreshSelectedLine and onErrorRead goes to reset.
        SelectLineView(
            state = state.currentState(),
            onLineSelected = viewModel::refreshSelectedLine,
            onErrorRead = viewModel::reset
        )
    }
}

/**
 * Reads State.value inside composition, which subscribes this composable to recompose on every new
 * state emitted by stateFlow.
 */
private fun State<SelectLineState>.currentState(): SelectLineState {
    return value
}

/**
 * Declared on ColumnScope so the list can use weight() against the parent Column.
 */
@Composable
private fun ColumnScope.SelectLineView(
    state: SelectLineState,
    onLineSelected: (VinciLine) -> Unit,
    onErrorRead: () -> Unit
) {
    when (state) {
        SelectLineState.Loading -> LoadingIndicator()
        is SelectLineState.LinesLoaded -> {
            val context = LocalContext.current
            // The removed-line wording is used only when the review result is PromptSelectLine
            // with previousLineRemoved true; the smart cast is what allows that property to be
            // read. A null result or any other result type falls back to the default text. Both
            // strings take login as their format argument.
            val description = if (state.selectedLineReviewResult is SelectedLineReviewResult.PromptSelectLine
                && state.selectedLineReviewResult.previousLineRemoved) {
                stringResource(id = ResourceIds.select_line_description_previous_line_removed, state.login)
            } else {
                stringResource(id = ResourceIds.select_line_description, state.login)
            }
            // weight(1f) gives the list all height left after the title and footer, keeping the
            // footer at the bottom. selectableGroup marks the rows as one selection group for
            // accessibility.
            LazyColumn(
                modifier = Modifier
                    .weight(
                        weight = 1.0f
                    )
                    .selectableGroup(),
                contentPadding = PaddingValues(vertical = Spacing.smallGap)
            ) {
                addLinesItems(
                    state = state,
                    description = description,
                    onLineSelected = onLineSelected
                )
            }
            Text(
                text = stringResource(id = ResourceIds.select_line_footer),
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.outlineVariant)
                    .fillMaxWidth()
                    .padding(Spacing.mediumGap),
                style = MaterialTheme.typography.bodySmall
            )
            // The dialog stays composed only while the flag is true, and it leaves on the next
            // state emitted with false.
            if (state.isRefreshingSelectedLine) {
                progressBlockingDialog(
                    title = stringResource(id = ResourceIds.select_line_refreshing_title),
                    message = stringResource(id = ResourceIds.select_line_refreshing_cancel)
                )
            }
            state.refreshingSelectedLineError
        }
    }
}

private fun LazyListScope.addLinesItems(
    state: SelectLineState,
    description: String,
    onLineSelected: (VinciLine) -> Unit
) {
    // The cast holds because the only caller runs inside the LinesLoaded branch. Any other state
    // would throw ClassCastException.
    val linesState = state as SelectLineState.LinesLoaded
    // The description is a list item, so it scrolls away with the lines. With an empty list, it is
    // the only item.
    item {
        Text(
            text = description,
            modifier = Modifier
                .padding(Spacing.mediumGap),
            style = MaterialTheme.typography.bodyMedium
        )
    }
    items(count = linesState.lines.size) { index ->
        val line = linesState.lines[index]
        // A row is shown selected when its getLine() equals selectedLine by ==.
        SelectableLineView(
            line = line,
            selected = line.getLine() == linesState.selectedLine,
            onLineSelected = onLineSelected
        )
    }
}
