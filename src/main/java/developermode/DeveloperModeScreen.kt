/*
 * Builds the developer mode settings screen and registers it under the "more_developer_mode"
 * navigation route. DeveloperModeScreen gets a list of items from the view model and draws each
 * one with the view for its kind: a title, a button, a dropdown or a text field. Each view reports
 * its item id, and for inputs the new value, through a callback. The screen passes dropdown and
 * text changes to saveConfig and button ids to the restart or reload calls. Every such callback
 * sets restartPending, after which a system back press opens a dialog whose confirm action
 * restarts the app.
 */
package developermode

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.base.ResourceIds
import app.core.AnalyticsEvents
import app.devmode.DeveloperModeItem.DeveloperModeButton
import app.devmode.DeveloperModeItem.DeveloperModeDropDown
import app.devmode.DeveloperModeItem.DeveloperModeEditText
import app.devmode.DeveloperModeItem.DeveloperModeTitle
import app.extension.navigateIfNotCurrent
import app.theme3.Spacing
import app.ui.common.topBarWithActions
import dialog.BaseDialog
import gen8.compose.custom.Gen8Button

fun NavGraphBuilder.developerModeScreen(
    onBackClick: () -> Unit,
) {
    // The route string must match the one used in navigateToDeveloperMode, or that call has no
    // destination to reach.
    composable("more_developer_mode") { DeveloperModeScreen(onBackClick) }
}

fun NavController.navigateToDeveloperMode() {
    // Uses the same route string that developerModeScreen registers.
    this.navigateIfNotCurrent("more_developer_mode")
}

@Composable
fun DeveloperModeTitleView(item: DeveloperModeTitle) {
    Column(
        modifier = Modifier.padding(bottom = Spacing.mediumGap),
    ) {
        Text(
            text = item.title,
            style = MaterialTheme.typography.labelLarge,
        )
        // The subtitle is optional; when it is null, only the title is drawn and no top padding is
        // added.
        item.subtitle?.let { subtitle ->
            Text(
                text = subtitle,
                modifier = Modifier.padding(top = 4.dp),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.secondary,
            )
        }
    }
}

@Composable
fun DeveloperModeButtonView(item: DeveloperModeButton, onClick: (String) -> Unit) {
    // Only the item id is passed up, so the screen decides what a button does by comparing ids.
    Gen8Button(
        onClick = { onClick(item.id) },
        text = item.buttonLabel,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
    )
}

@Composable
fun DeveloperModeEditTextView(
    item: DeveloperModeEditText,
    onValueChange: (String, String) -> Unit
) {
    // remember has no key, so item.config is read only on first composition; later changes to
    // item.config for this slot do not reach the field.
    var selectedValue by remember { mutableStateOf(item.config) }

    // Every keystroke is forwarded, so the screen saves each partial value as it is typed, not
    // only the final text.
    OutlinedTextField(
        value = selectedValue,
        onValueChange = { newValue ->
            selectedValue = newValue
            onValueChange(item.id, newValue)
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.smallGap),
        textStyle = MaterialTheme.typography.bodySmall,
        label = {
            Text(
                text = item.label,
                style = MaterialTheme.typography.labelMedium
            )
        },
        singleLine = true
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeveloperModeToggleView(
    item: DeveloperModeDropDown,
    onClick: (String, String) -> Unit
) {
    var isExpanded by remember { mutableStateOf(false) }
    // This holds the shown choice locally so the field updates at once; like the text field, it is
    // seeded from item.config only once.
    var selectedValue by remember { mutableStateOf(item.config) }

    ExposedDropdownMenuBox(
        expanded = isExpanded,
        onExpandedChange = { isExpanded = !isExpanded },
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
    ) {
        // The field is read-only with a no-op onValueChange, so the shown value changes only
        // through a menu item click.
        OutlinedTextField(
            value = selectedValue,
            onValueChange = {},
            readOnly = true,
            textStyle = MaterialTheme.typography.bodyMedium,
            label = {
                Text(
                    text = item.label,
                    style = MaterialTheme.typography.labelMedium
                )
            },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = isExpanded) },
            modifier = Modifier
                .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                .fillMaxWidth()
        )

        ExposedDropdownMenu(
            expanded = isExpanded,
            onDismissRequest = { isExpanded = false }
        ) {
            // Each option is turned into a string, and that string is what gets shown and saved;
            // for example, a Boolean option true is saved as "true".
            item.availableConfigs.map { it.toString() }.forEach { option ->
                DropdownMenuItem(
                    text = {
                        Text(option, style = MaterialTheme.typography.bodyMedium)
                    },
                    onClick = {
                        selectedValue = option
                        isExpanded = false
                        onClick(item.id, option)
                    }
                )
            }
        }
    }
}

@Composable
fun DeveloperModeScreen(onBackClick: () -> Unit) {
    // The factory is needed because the view model is built through
    // DeveloperModeViewModel.factory() rather than the default constructor.
    val viewModel = viewModel<DeveloperModeViewModel>(factory = DeveloperModeViewModel.factory())
    val context = LocalContext.current
    var restartPending by remember { mutableStateOf(false) }
    var showRestartDialog by remember { mutableStateOf(false) }

    // Keyed on Unit, this logs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsEvents.logInfo(context.getString(ResourceIds.developerModeOpenedMessage))
    }

    // Once a setting was changed, leaving the screen asks for a restart first
    if (restartPending) {
        // The handler exists only after a change, so before any edit the system back press uses
        // its normal behaviour; once a change is made, it shows the dialog instead of leaving.
        BackHandler {
            showRestartDialog = true
        }
    }

    Column {
        topBarWithActions(
            stringResource(ResourceIds.developerModeTitle),
            onBackClick,
            modifier = Modifier.statusBarsPadding()
        )
        HorizontalDivider()
        LazyColumn(
            modifier = Modifier
                .padding(horizontal = Spacing.mediumGap),
            contentPadding = PaddingValues(vertical = Spacing.smallGap),
        ) {
            // The list is fetched inside the lazy content block, so it is built again whenever
            // this block recomposes.
            val items = viewModel.getDevices(context)
            // contentType by class lets the lazy list reuse a slot only for an item of the same
            // kind.
            items(items.size, contentType = { items[it].javaClass }) { index ->
                when (val deviceItem = items[index]) {
                    is DeveloperModeTitle -> DeveloperModeTitleView(deviceItem)
                    is DeveloperModeButton -> DeveloperModeButtonView(deviceItem) { id ->
                        // Reset also resets the developer mode; apply restarts with the settings.
                        when (id) {
                            "reset_button" -> viewModel.reloadMainActivity(context)
                            "apply_button" -> viewModel.restartApp(context)
                        }
                        // This is set after any button press, including ids that match neither
                        // branch.
                        restartPending = true
                    }
                    is DeveloperModeDropDown -> DeveloperModeToggleView(deviceItem) { id, updatedValue ->
                        viewModel.saveConfig(id, updatedValue)
                        // A dropdown change is saved at once, and the restart prompt is then
                        // armed.
                        restartPending = true
                    }
                    is DeveloperModeEditText -> DeveloperModeEditTextView(deviceItem) { id, updatedValue ->
                        viewModel.saveConfig(id, updatedValue)
                        restartPending = true
                    }
                }
            }
        }
    }

    // Confirming the dialog restarts the app, which applies the saved settings.
    if (showRestartDialog) {
        BaseDialog(
            stringResource(ResourceIds.developerModeTitle),
            stringResource(ResourceIds.restartMessage),
            {},
            stringResource(android.R.string.ok),
            { viewModel.restartApp(context) }
        )
    }
}
