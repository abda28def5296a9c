/*
 * Builds a Compose screen for recording settings and registers it as a navigation destination
 * whose route ends with a caller-supplied origin string. RecordSettingsScreen gets
 * RecordViewModel, logs one analytics event, and passes margin state, quota state, the one-click
 * flag and the view model's setters down to recordSettingsContent. That content shows an optional
 * top bar above a scrolling column with three sections: start and end margin dropdowns, a quota
 * message with a progress bar, and a one-click recording switch. User choices go back only through
 * the callbacks, while each dropdown keeps its own displayed text.
 */
package record

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.compose.runtime.livedata.observeAsState
import app.base.R
import app.browse.TopAppBarState
import app.core.AnalyticsEvents
import app.extension.navigateIfNotCurrent
import app.theme3.Spacing
import app.ui.common.SwitchWithLabel
import app.ui.common.topBarWithActions
import gen8.compose.custom.Gen8LinearProgressIndicator

/**
 * Builds the same "records_settings_$from" string that addRecordSettingsDestination registers, so
 * both must get the same from value to match; for example, from "guide" gives
 * "records_settings_guide".
 */
fun NavController.navigateToRecordSettings(from: String) {
    navigateIfNotCurrent(route = "records_settings_$from")
}

fun NavGraphBuilder.addRecordSettingsDestination(
    from: String,
    onBackClick: () -> Unit
) {
    // The destination always uses WithTopAppBar, so onBackClick becomes the top bar's navigation
    // action.
    composable(route = "records_settings_$from") {
        RecordSettingsScreen(TopAppBarState.WithTopAppBar(onBackClick))
    }
}

/**
 * Used both when the menu box asks to expand or collapse and when it closes after a pick.
 */
private fun MutableState<Boolean>.toggle() {
    value = !value
}

/**
 * Shows a signed margin in a read-only field that anchors a menu of options. The sign only affects
 * the text, and onSelected gets the unsigned option. For example, negative = true and margin = 5
 * shows "- 5 min.", and picking 10 sends 10 and shows "- 10 min.".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun marginDropDownMenu(
    modifier: Modifier = Modifier,
    label: String,
    margin: Int,
    options: List<Int>,
    negative: Boolean,
    onSelected: (Int) -> Unit,
) {
    val sign = when (negative) {
        true -> "-"
        false -> "+"
    }
    val marginListIsOpen = remember { mutableStateOf(false) }
    // This is remembered without keys, so the text comes from the first margin value. After that
    // it changes only when an item is clicked.
    val selectedMargin = remember { mutableStateOf("$sign $margin min.") }

    ExposedDropdownMenuBox(
        expanded = marginListIsOpen.value,
        onExpandedChange = { marginListIsOpen.toggle() },
        modifier = modifier.padding(vertical = 4.dp, horizontal = 0.dp)
    ) {
        // With readOnly, a no-op onValueChange and the PrimaryNotEditable anchor, typing cannot
        // change the value. Only selectedMargin sets what is shown.
        OutlinedTextField(
            modifier = modifier
                .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                .fillMaxWidth(),
            value = selectedMargin.value,
            onValueChange = {},
            readOnly = true,
            enabled = false,
            textStyle = MaterialTheme.typography.bodyMedium,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = marginListIsOpen.value) },
        )

        ExposedDropdownMenu(
            expanded = marginListIsOpen.value,
            onDismissRequest = { marginListIsOpen.value = false },
        ) {
            // Each option becomes one item, and an empty list gives an empty menu.
            for (selection in options) {
                DropdownMenuItem(
                    text = { Text("$sign $selection min.") },
                    onClick = {
                        onSelected(selection)
                        selectedMargin.value = "$sign $selection min."
                        marginListIsOpen.toggle()
                    }
                )
            }
        }
    }
}

/**
 * The title is always shown. Loading shows a centred spinner, and Margins shows two dropdowns that
 * split the row width equally through weight(1f). The start margin is shown with "-" and the end
 * margin with "+".
 */
@Composable
private fun recordSettingsMarginsSection(
    recordMarginsState: MarginState,
    onStartMarginChange: (Int) -> Unit,
    onEndMarginChange: (Int) -> Unit,
) {
    Column {
        Text(
            text = stringResource(R.string.record_settings_margins_title),
            modifier = Modifier.padding(top = Spacing.mediumGap, bottom = Spacing.mediumGap),
            style = MaterialTheme.typography.titleSmall
        )

        when (recordMarginsState) {
            is MarginState.Loading -> {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            }

            is MarginState.Margins -> {
                val recordMargins = recordMarginsState.recordDefaultMargins
                val marginSteps = recordMarginsState.recordMarginSteps
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    marginDropDownMenu(
                        modifier = Modifier.weight(1f),
                        label = stringResource(R.string.record_settings_start_margin),
                        margin = recordMargins.startMargin,
                        options = marginSteps.startSteps,
                        negative = true,
                        onSelected = onStartMarginChange,
                    )
                    // The start padding on an empty Spacer gives a horizontal gap between the two
                    // dropdowns.
                    Spacer(Modifier.padding(start = Spacing.mediumGap))
                    marginDropDownMenu(
                        modifier = Modifier.weight(1f),
                        label = stringResource(R.string.record_settings_end_margin),
                        margin = recordMargins.endMargin,
                        options = marginSteps.endSteps,
                        negative = false,
                        onSelected = onEndMarginChange,
                    )
                }
            }
        }
    }
}

/**
 * Error and Quota both show quotaState.message in the same style, but only Quota adds a progress
 * bar fed by percent.
 */
@Composable
private fun recordSettingsQuotaSection(quotaState: QuotaState) {
    Column {
        Text(
            modifier = Modifier.padding(top = Spacing.xLargeSpacing, bottom = Spacing.mediumGap),
            text = stringResource(R.string.record_settings_quota_title),
            style = MaterialTheme.typography.titleSmall
        )
        when (quotaState) {
            is QuotaState.Loading -> {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
            }

            is QuotaState.Error -> {
                Text(
                    text = quotaState.message,
                    modifier = Modifier.padding(bottom = Spacing.mediumGap),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            is QuotaState.Quota -> {
                Text(
                    text = quotaState.message,
                    modifier = Modifier.padding(bottom = Spacing.mediumGap),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The progress is passed as a lambda that reads quotaState.percent.
                Gen8LinearProgressIndicator(progress = { quotaState.percent })
            }
        }
    }
}

/**
 * The switch shows only the value passed in, and a toggle goes straight to the callback. The
 * switch therefore moves only after the caller's state changes and this section recomposes.
 */
@Composable
private fun recordSettingsRecordInOneClickSection(
    recordInOneClickSetting: Boolean,
    onRecordingOptionChange: (Boolean) -> Unit
) {
    Column {
        Text(
            modifier = Modifier.padding(top = Spacing.xLargeSpacing, bottom = Spacing.mediumGap),
            text = stringResource(R.string.record_settings_record_in_one_click_title),
            style = MaterialTheme.typography.titleSmall
        )
        SwitchWithLabel(
            label = stringResource(R.string.record_settings_record_in_one_click_label),
            checked = recordInOneClickSetting,
            onStateChange = onRecordingOptionChange
        )
    }
}

@Composable
fun RecordSettingsScreen(screenType: TopAppBarState) {
    // The factory builds RecordViewModel, and under navigation-compose it is scoped to this
    // destination's back stack entry.
    val viewModel: RecordViewModel = viewModel(factory = RecordViewModel.factory)
    val context = LocalContext.current
    // Keying on Unit runs the logging once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(key1 = Unit) { AnalyticsEvents.logInfo(context.getString(R.string.record_settings_analytics_tag), null) }
    // Until the LiveData emits, the switch shows false.
    val recordInOneClickState
        = viewModel.observeRecordingOption().observeAsState(initial = false)
    // The view model setters are passed as method references, so the sections never touch the view
    // model directly.
    recordSettingsContent(
        screenType = screenType,
        marginsState = viewModel.getMarginsState(),
        quotaState = viewModel.getQuotaState(),
        recordInOneClick = recordInOneClickState.value,
        onStartMarginChange = viewModel::setStartMargin,
        onEndMarginChange = viewModel::setEndMargin,
        onRecordInOneClickChange = viewModel::setRecordingOption
    )
}

/**
 * This has no state of its own and draws everything from its parameters, so it can be shown with
 * fixed states and callbacks.
 */
@Composable
private fun recordSettingsContent(
    screenType: TopAppBarState,
    marginsState: MarginState,
    quotaState: QuotaState,
    recordInOneClick: Boolean,
    onStartMarginChange: (Int) -> Unit,
    onEndMarginChange: (Int) -> Unit,
    onRecordInOneClickChange: (Boolean) -> Unit,
) {
    Column {
        // Other TopAppBarState values show only the sections. statusBarsPadding keeps the bar
        // below the system status bar.
        if (screenType is TopAppBarState.WithTopAppBar) {
            topBarWithActions(
                title = stringResource(id = R.string.record_settings_title),
                onNavigationIconClick = screenType.onBackClick,
                modifier = Modifier.statusBarsPadding()
            )
        }
        // Padding comes before verticalScroll, so the inset stays fixed around the scrolling area.
        Column(
            modifier = Modifier
                .padding(Spacing.mediumGap)
                .verticalScroll(rememberScrollState())
        ) {
            // The sections appear in this order: margins, quota, then one-click recording.
            recordSettingsMarginsSection(marginsState, onStartMarginChange, onEndMarginChange)
            recordSettingsQuotaSection(quotaState)
            recordSettingsRecordInOneClickSection(recordInOneClick, onRecordInOneClickChange)
        }
    }
}
