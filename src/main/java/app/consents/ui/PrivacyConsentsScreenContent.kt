/*
 * Renders a privacy consent screen in Jetpack Compose from an observed
 * State<PrivacyConsentsScreenData> and sends each user action back to PrivacyViewModel.
 * PrivacyConsentsScreenContent reads the state once per recomposition and picks between the normal
 * layout and the restart warning. List rows, the intro and the footer are drawn by smaller
 * composables that take the same State. Button clicks go through the private helpers below, which
 * first record a tracking label and then change or submit the consents. The view model owns the
 * data, and this file only reads it and forwards events.
 */
package app.consents.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.privacy3.ConsentConfig
import app.privacy3.PrivacyFlowListener
import app.privacy3.PrivacyTheme
import app.privacy3.buttonAllElevation
import app.config4.StringIds
import app.config4.R
import app.privacy3.renderLink

/**
 * Draws the consent screen from state. Once saved choices need a restart it shows only
 * WarningViewBeforeKillApp. Otherwise it shows a header, then either an error message or the
 * consent list, then the reject, accept and save buttons.
 */
@Composable
internal fun PrivacyConsentsScreenContent(
    state: State<PrivacyConsentsScreenData>,
    viewModel: PrivacyViewModel,
    rejectTrackingLabel: String,
    config: ConsentConfig,
    acceptTrackingLabel: String,
    showCloseButton: Boolean,
    flowListener: PrivacyFlowListener?,
    onClose: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // The snapshot is taken once, so every branch below works from the same values during this
        // composition.
        val uiState = state.value
        // The whole header, list and button area is skipped while the warning flag is set, so no
        // consent can be changed at that point.
        if (uiState.displayWarningBeforeKillApp.not()) {
            // The padding comes before the background in the modifier chain, so the background
            // fills only the area inside the padding.
            Row(
                modifier = Modifier
                    .padding(
                        horizontal = PrivacyTheme.dimensions.headerHorizontalPadding,
                        vertical = PrivacyTheme.dimensions.headerVerticalPadding
                    )
                    .background(
                        color = PrivacyTheme.colorScheme.getSurfaceContainer(),
                        shape = RectangleShape
                    ),
                verticalAlignment = Alignment.Top
            ) {
                // Without the close button, the title column is the first child of the row, and
                // its start padding is the only inset.
                if (showCloseButton) {
                    IconButton(
                        modifier = Modifier
                            .padding(horizontal = PrivacyTheme.dimensions.closeButtonHorizontalPadding)
                            .size(size = PrivacyTheme.dimensions.closeButtonSize)
                            .align(alignment = Alignment.CenterVertically),
                        onClick = { invokeOptionalCallback(flowListener, onClose) },
                        colors = IconButtonDefaults.iconButtonColors(
                            contentColor = PrivacyTheme.colorScheme.getOnSurfaceVariant()
                        )
                    ) {
                        PrivacyConsentsComposables.iconLambda()
                    }
                }
                Column(
                    modifier = Modifier
                        .align(alignment = Alignment.CenterVertically)
                        .padding(start = PrivacyTheme.dimensions.headerTextStartPadding),
                    verticalArrangement = Arrangement.Center
                ) {
                    // A null header means no title Text is emitted, and the subtitle, if any,
                    // moves up to the top of the column.
                    val title = uiState.header?.asString()
                    if (title != null) {
                        Text(
                            text = title,
                            color = PrivacyTheme.colorScheme.getOnSurface(),
                            style = PrivacyTheme.typography.consentsHeader
                        )
                    }
                    val subtitle = uiState.subHeader
                    if (subtitle != null) {
                        Text(
                            text = subtitle,
                            color = PrivacyTheme.colorScheme.getOnSurfaceVariant(),
                            style = PrivacyTheme.typography.consentsSubHeader
                        )
                    }
                }
            }

            HorizontalDivider(
                color = PrivacyTheme.colorScheme.getOutlineVariant()
            )

            // The error branch gives no child a weight, so the button column sits right under the
            // message instead of being pushed to the bottom.
            if (uiState.isError) {
                Text(
                    modifier = Modifier.padding(all = 20.dp),
                    text = stringResource(StringIds.privacyConsentsMessage),
                    textAlign = TextAlign.Center,
                    style = PrivacyTheme.typography.error
                )
            } else {
                // The weight lets the list take all the height the buttons leave, so it scrolls
                // while the buttons stay pinned at the bottom.
                LazyColumn(
                    modifier = Modifier.weight(weight = 1f)
                ) {
                    item {
                        // The intro scrolls with the list as its first item rather than staying
                        // fixed above it.
                        ConsentTitleAboveList(state)
                    }
                    // A null purposes map gives an empty list, so only the intro and footer items
                    // appear. Row order follows the map's own iteration order.
                    val consents = state.value.privacyPurposes.orEmpty().entries.toList()
                    // Each row gets the entry's key and value, plus a reference to updateConsent
                    // to report that single change.
                    items(consents) { entry ->
                        ConsentItem(entry.key, entry.value, viewModel::updateConsent)
                    }
                    item {
                        ConsentFooter(
                            rejectTrackingLabel,
                            viewModel,
                            config,
                            acceptTrackingLabel,
                            state
                        )
                    }
                }
            }

            Column(
                verticalArrangement = Arrangement.spacedBy(
                    space = PrivacyTheme.dimensions.footerSpacing
                ),
                modifier = Modifier.padding(
                    horizontal = PrivacyTheme.dimensions.footerHorizontalPadding,
                    vertical = PrivacyTheme.dimensions.footerVerticalPadding
                )
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(
                        space = PrivacyTheme.dimensions.buttonRowSpacing
                    )
                ) {
                    // stringResource is composable and can't be called inside onClick, so the
                    // label is resolved here. The same string is then both shown and sent as the
                    // tracking label.
                    val rejectAllLabel = stringResource(StringIds.privacyRejectAll)
                    Button(
                        modifier = Modifier
                            .weight(weight = 1f)
                            .defaultMinSize(
                                minHeight = PrivacyTheme.dimensions.buttonMinHeight
                            ),
                        onClick = { rejectConsent(viewModel, rejectAllLabel) },
                        shape = PrivacyTheme.shapes.consentsDenyAllButton,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = PrivacyTheme.colorScheme.getSecondaryContainer(),
                            contentColor = PrivacyTheme.colorScheme.getOnSecondaryContainer()
                        ),
                        border = BorderStroke(
                            width = PrivacyTheme.dimensions.buttonBorderWidth,
                            color = PrivacyTheme.colorScheme.getOutline()
                        ),
                        elevation = buttonAllElevation(
                            PrivacyTheme.dimensions.rejectButtonElevation
                        ),
                        contentPadding = PaddingValues(
                            vertical = PrivacyTheme.dimensions.buttonVerticalPadding
                        ),
                        content = {
                            ButtonLabelPrimary(text = rejectAllLabel)
                        }
                    )
                    // Resolved during composition for the same reason as the reject label, so the
                    // visible text and the tracked action stay the same.
                    val acceptAllLabel = stringResource(StringIds.privacyAcceptAll)
                    Button(
                        modifier = Modifier
                            .weight(weight = 1f)
                            .defaultMinSize(
                                minHeight = PrivacyTheme.dimensions.buttonMinHeight
                            ),
                        onClick = {
                            acceptConsent(viewModel, acceptAllLabel)
                        },
                        shape = PrivacyTheme.shapes.consentsAcceptAllButton,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = PrivacyTheme.colorScheme.getPrimary(),
                            contentColor = PrivacyTheme.colorScheme.getOnPrimary()
                        ),
                        border = BorderStroke(
                            width = PrivacyTheme.dimensions.buttonBorderWidth,
                            color = PrivacyTheme.colorScheme.getPrimary()
                        ),
                        elevation = buttonAllElevation(
                            PrivacyTheme.dimensions.acceptButtonElevation
                        ),
                        contentPadding = PaddingValues(
                            vertical = PrivacyTheme.dimensions.buttonVerticalPadding
                        ),
                        content = {
                            ButtonLabelSecondary(text = acceptAllLabel)
                        }
                    )
                }
                // Saving calls submitConsents directly and records no tracking action, unlike the
                // reject and accept buttons.
                Button(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(
                            minHeight = PrivacyTheme.dimensions.saveButtonMinHeight
                        ),
                    onClick = { viewModel.submitConsents() },
                    shape = PrivacyTheme.shapes.consentsSaveButton,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = PrivacyTheme.colorScheme.getPrimary(),
                        contentColor = PrivacyTheme.colorScheme.getOnPrimary()
                    ),
                    border = BorderStroke(
                        width = PrivacyTheme.dimensions.buttonBorderWidth,
                        color = PrivacyTheme.colorScheme.getPrimary()
                    ),
                    elevation = buttonAllElevation(
                        PrivacyTheme.dimensions.saveButtonElevation
                    ),
                    contentPadding = PaddingValues(
                        vertical = PrivacyTheme.dimensions.saveButtonVerticalPadding
                    ),
                    content = {
                        SaveButtonLabel()
                    }
                )
            }
        } else {
            // In this state the Column holds only the warning view.
            WarningViewBeforeKillApp()
        }
    }
}

@Composable
private fun ButtonLabelSecondary(
    text: String
) {
    Text(text = text)
}

@Composable
private fun ButtonLabelPrimary(
    text: String
) {
    Text(text = text)
}

/**
 * Tells the optional flow listener the flow is finished, then always runs onClose. A null listener
 * skips only the first step.
 */
private fun invokeOptionalCallback(
    listener: PrivacyFlowListener?,
    onClose: () -> Unit
) {
    // The safe call makes the listener optional, so closing still works when the host passes none.
    listener?.onFinish()
    onClose.invoke()
}

/**
 * Records the accept label, then sets every consent to true through the view model. The order puts
 * the tracking call ahead of the state change.
 */
private fun acceptConsent(
    viewModel: PrivacyViewModel,
    trackingLabel: String
) {
    viewModel.trackAction(trackingLabel)
    viewModel.setAllConsents(true)
}

/**
 * Same as acceptConsent, but sets every consent to false. The reject label is what gets tracked.
 */
private fun rejectConsent(
    viewModel: PrivacyViewModel,
    trackingLabel: String
) {
    viewModel.trackAction(trackingLabel)
    viewModel.setAllConsents(false)
}

/**
 * The introduction of the consents, above their list; nothing when the response has none.
 */
@Composable
private fun ConsentTitleAboveList(state: State<PrivacyConsentsScreenData>) {
    // An early return from a composable emits nothing, so no empty padded Text is left at the top
    // of the list.
    val intro = state.value.intro ?: return
    Text(
        modifier = Modifier.padding(all = 16.dp),
        text = intro,
        style = PrivacyTheme.typography.consentsIntro
    )
}

/**
 * The footer of the consents, below their list, and the link to the privacy policy of the app.
 */
@Composable
private fun ConsentFooter(
    privacyUrl: String,
    viewModel: PrivacyViewModel,
    config: ConsentConfig,
    appName: String,
    state: State<PrivacyConsentsScreenData>
) {
    // Both parts are optional, so the padded Column can end up empty and still take up its
    // padding.
    Column(modifier = Modifier.padding(all = 16.dp)) {
        // The footer text, when present, sits above the link.
        state.value.footer?.let { Text(text = it, style = PrivacyTheme.typography.consentsFooter) }
        // An empty or whitespace-only string hides the link entirely, so an unusable target never
        // becomes clickable.
        if (privacyUrl.isNotBlank()) {
            renderLink(
                text = stringResource(R.string.consentdialog_explanation_privacy),
                link = privacyUrl,
                textStyle = PrivacyTheme.typography.link,
                onClick = { link, text ->
                    viewModel.trackAction(text)
                    config.onUrlClick(link)
                }
            )
        }
    }
}

@Composable
private fun SaveButtonLabel() {
    // The save label comes from a fixed resource and is never tracked, unlike the reject and
    // accept labels.
    Text(text = stringResource(R.string.privacy_save))
}
