/*
 * Shows the line that was picked automatically after a review result, with an introduction, the
 * line itself and a confirm button. The public entry point gets a ShowAutoSelectedLineViewModel
 * from the current ViewModelStoreOwner. It collects that view model's uiState state flow and hands
 * the current value to a private, stateless view. The loading state shows only the title and a
 * loading indicator. The loaded state shows the content, plus a blocking progress dialog while a
 * refresh is running.
 */
package ui.line

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.ResourceIds
import app.line.LineWithExtras
import app.theme3.Spacing
import app.ui.common.ColumnWithScrollbar
import com.welvelia.android.gen8.core.model.SelectedLineReviewResult.SelectBestLine
import dialog.progressBlockingDialog
import gen8.compose.custom.Gen8Button
import gen8.compose.custom.LoadingIndicator

@Composable
internal fun ShowAutoSelectedLineScreen(
    selectBestLineReviewResult: SelectBestLine,
) {
    // checkNotNull fails with an explicit message when this is composed outside any
    // ViewModelStoreOwner. Inside with, uiState and refreshSelectedLine resolve against the
    // obtained view model.
    with(
        viewModel<ShowAutoSelectedLineViewModel>(
            viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" },
            factory = ShowAutoSelectedLineViewModel.Factory
        )
    ) {
        // The view receives refreshSelectedLine, bound to this view model instance, as its
        // markInfoAsRead callback, so the confirm button triggers that refresh.
        ShowAutoSelectedLineView(
            uiState.collectAsState().value,
            selectBestLineReviewResult,
            this::refreshSelectedLine
        )
    }
}

@Composable
private fun ShowAutoSelectedLineView(
    state: AutoSelectedLineState,
    selectBestLineReviewResult: SelectBestLine,
    markInfoAsRead: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            stringResource(id = ResourceIds.auto_selected_line_title),
            modifier = Modifier
                .padding(Spacing.mediumGap),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleSmall,
        )
        // In the Loading branch the review result is not read at all; only the title above and the
        // indicator appear.
        when (state) {
            is AutoSelectedLineState.Loading -> {
                LoadingIndicator()
            }

            is AutoSelectedLineState.Loaded -> {
                // The wording follows the review result rather than the UI state.
                // previousLineRemoved picks the removal variant, and both variants format the
                // login from the loaded state.
                val introductionText = if (selectBestLineReviewResult.previousLineRemoved) {
                    stringResource(ResourceIds.auto_selected_line_intro_previous_removed, state.login)
                } else {
                    stringResource(ResourceIds.auto_selected_line_intro, state.login)
                }
                // weight(1f) gives this scrolling block the Column's remaining height, so the
                // confirm button placed after it stays in view however long the text is.
                ColumnWithScrollbar(
                    modifier = Modifier
                        .height(IntrinsicSize.Min)
                        .weight(1f),
                    content = {
                    Text(
                        introductionText,
                        modifier = Modifier.padding(Spacing.mediumGap),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    LineView(LineWithExtras(selectBestLineReviewResult.bestLine))
                    Text(
                        stringResource(id = ResourceIds.auto_selected_line_info),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(Spacing.mediumGap),
                        style = MaterialTheme.typography.bodySmall,
                    )
                })
                // The button is centred through the ColumnScope align modifier, while the other
                // children keep the Column's start alignment.
                Gen8Button(
                    onClick = markInfoAsRead,
                    modifier = Modifier
                        .padding(Spacing.mediumGap)
                        .align(Alignment.CenterHorizontally),
                    text = stringResource(id = ResourceIds.auto_selected_line_confirm),
                )
                // progressBlockingDialog is called only on recompositions where the loaded state
                // reports a refresh in progress.
                if (state.isRefreshingSelectedLine) {
                    val refreshingText = stringResource(id = ResourceIds.auto_selected_line_refreshing)
                    progressBlockingDialog(refreshingText)
                }
            }
        }
    }
}
