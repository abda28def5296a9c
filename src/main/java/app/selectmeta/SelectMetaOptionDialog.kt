/*
 * Shows a dialog that loads meta options for a channel and lets the user pick one.
 * SelectMetaOptionDialog gets the view model, starts one load and writes a log entry, then passes
 * the collected state to SelectMetaOptionView. That view draws one of four states: a spinner while
 * loading, an error message with an optional retry, a no-option message with a button to go to
 * TVI, or a horizontal row of option items. A click on an item passes the authorized access held
 * by the HasOption state, together with the chosen option, to the caller. A retry repeats the same
 * load choice as the first load.
 */
package app.selectmeta

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.ResourceIds
import app.core.AnalyticsEvents
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import gen8.compose.custom.Gen8Button
import line.banner.SelectedLineBanner
import catalog.MetaOptionItemView
import catalog.computeCatalogItemWidth

/**
 * When channelId is not null it wins over channelEpgIds, both for the first load and for every
 * retry, so the EPG id list is only used when channelId is null.
 */
@Composable
fun SelectMetaOptionDialog(
    channelEpgIds: List<String>,
    channelId: String?,
    onGoToTviClick: () -> Unit,
    onMetaOptionClick: (Gen8ServiceAccess.Authorized, TviMetaOption) -> Unit
) {
    val viewModel: SelectMetaOptionViewModel = viewModel(factory = SelectMetaOptionViewModel.FACTORY)
    val uiState by viewModel.state.collectAsState()
    val context = LocalContext.current

    // Keyed on Unit, so the load and the log run once each time the dialog enters composition. A
    // later change to channelId or channelEpgIds does not start a new load.
    LaunchedEffect(Unit) {
        // Load the options on first composition
        if (channelId != null) {
            viewModel.loadOptionsBySiCode(context, channelId)
        } else {
            viewModel.loadOptions(context, channelEpgIds)
        }
        // The log entry is written right after the load call returns, so it can come before the
        // options have arrived.
        AnalyticsEvents.logInfo(context.getString(ResourceIds.selectMetaOptionLogMessage))
    }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            modifier = Modifier.padding(horizontal = Spacing.mediumGap, vertical = Spacing.smallGap),
            text = stringResource(ResourceIds.selectMetaOptionTitle),
            style = MaterialTheme.typography.titleSmall,
        )

        // The retry lambda repeats the branch used by the LaunchedEffect, so a retry loads by the
        // same key as the first attempt.
        SelectMetaOptionView(
            uiState = uiState,
            onRetryClick = {
                if (channelId != null) {
                    viewModel.loadOptionsBySiCode(context, channelId)
                } else {
                    viewModel.loadOptions(context, channelEpgIds)
                }
            },
            onGoToTviClick = onGoToTviClick,
            onMetaOptionClick = onMetaOptionClick
        )
    }
}

@Composable
fun SelectMetaOptionView(
    uiState: SelectMetaOptionUiState,
    onRetryClick: () -> Unit,
    onGoToTviClick: () -> Unit,
    onMetaOptionClick: (Gen8ServiceAccess.Authorized, TviMetaOption) -> Unit
) {

    // BoxWithConstraints supplies maxWidth, so the item width follows the space the dialog
    // actually has rather than the screen size.
    BoxWithConstraints {

        val itemWidth = computeItemWidth(maxWidth)

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            when (uiState) {
                is SelectMetaOptionUiState.Loading -> {
                    // The minimum height of 100dp stops the area from collapsing while loading.
                    // wrapContentSize then centres the spinner inside that space.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .requiredHeightIn(min = 100.dp)
                            .wrapContentSize(Alignment.Center),
                        contentAlignment = Alignment.TopStart
                    ) {
                        CircularProgressIndicator()
                    }
                }

                is SelectMetaOptionUiState.Error -> {

                    // The retry button is shown only when the error allows a retry. The onAction
                    // lambda checks the same flag again, so a click never calls onRetryClick for
                    // an error that does not allow one.
                    NoOptionView(
                        modifier = Modifier.weight(1f),
                        label = stringResource(uiState.errorMessage.messageId),
                        buttonText = if (uiState.errorMessage.showRetryButton) stringResource(ResourceIds.retryButtonLabel) else null,
                        onAction = {
                            if (uiState.errorMessage.showRetryButton) {
                                onRetryClick()
                            }
                        }
                    )
                }

                is SelectMetaOptionUiState.NoOption -> {
                    // When there are no options, the view always shows a button, and that button
                    // leads to TVI instead of a retry.
                    NoOptionView(
                        modifier = Modifier.weight(1f),
                        label = stringResource(ResourceIds.noMetaOptionLabel),
                        buttonText = stringResource(ResourceIds.goToTviButtonLabel),
                        onAction = onGoToTviClick
                    )
                }

                is SelectMetaOptionUiState.HasOption -> {

                    val options = uiState.options

                    LazyRow(
                        modifier = Modifier
                            .padding(bottom = Spacing.mediumGap),
                        contentPadding = PaddingValues(horizontal = Spacing.mediumGap),
                        horizontalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.dimens.itemSpacing),
                    ) {

                        // Each key joins the index and the id. Two options with the same id
                        // therefore still get different keys, for example "0-x" and "1-x".
                        itemsIndexed(
                            items = options,
                            key = { index, metaOption ->
                                "$index-${metaOption.id}"
                            },
                            itemContent = { _, option ->

                                val onClick: () -> Unit = remember(onMetaOptionClick, uiState, option) {
                                    {
                                        // This callback is remembered and keyed on the outer
                                        // callback, the state and the option. A new lambda is
                                        // built only when one of these changes, and it always uses
                                        // the access object from the current HasOption state.
                                        onMetaOptionClick(
                                            uiState.tviServiceAccessAuthorized,
                                            option
                                        )
                                    }
                                }
                                MetaOptionItemView(
                                    modifier = Modifier.width(itemWidth),
                                    metaOption = option,
                                    onClick = onClick

                                )
                            }
                        )
                    }
                }
            }

            // The banner sits below the content in all four states, because it is outside the when
            // block.
            SelectedLineBanner()
        }
    }
}

/**
 * The caller's modifier goes on the outer Column, so the weight set by SelectMetaOptionView
 * applies there. The label is always shown, while the button appears only when buttonText is not
 * null.
 */
@Composable
fun NoOptionView(
    modifier: Modifier = Modifier,
    label: String,
    buttonText: String?,
    onAction : () -> Unit = {}
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(Spacing.mediumGap),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )
        // A null buttonText hides the button entirely. In that case onAction cannot be reached
        // from this view.
        if (buttonText != null) {
            Gen8Button(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = Spacing.mediumGap),
                onClick = { onAction() },
                text = buttonText,
            )
        }
    }
}


// The item ratio depends on whether the container is narrower than the tablet breakpoint
@Composable
fun computeItemWidth(maxWidth: Dp) = maxWidth.computeCatalogItemWidth(
    if (maxWidth < Spacing.tabletMinWidth) 1.5f else 2.5f
)
