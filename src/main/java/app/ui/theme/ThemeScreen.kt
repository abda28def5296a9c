/*
 * Shows a settings screen for choosing a light, dark or system theme and registers it under the
 * route "more_theme". ThemeScreen reads the current mode from ThemeViewModel and passes it to
 * ThemeRadioButtonComponent, which draws three radio rows. A tap sends the chosen AppCompat
 * night-mode constant back up, where the view model applies and stores it and an analytics event
 * records the choice.
 */
package app.ui.theme

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.base.ResourceIds
import app.core.AnalyticsEvents
import app.extension.navigateIfNotCurrent
import app.theme3.Spacing
import app.ui.common.topBarWithActions
import gen8.compose.custom.RadioButtonControl
import org.slf4j.LoggerFactory

private val LOG = LoggerFactory.getLogger("ThemeScreen")

/**
 * Holds no selection of its own: the highlighted row changes only when the caller passes a new
 * nightMode after onOptionSelected.
 */
@Composable
fun ThemeRadioButtonComponent(
    nightMode: Int,
    onOptionSelected: (Int) -> Unit,
) {
    // The third value depends on the API level, so choosing "system" stores
    // MODE_NIGHT_FOLLOW_SYSTEM on Android 10 and later and MODE_NIGHT_AUTO_BATTERY below it.
    val radioOptions = listOf(
        Pair(
            AppCompatDelegate.MODE_NIGHT_NO,
            stringResource(ResourceIds.themeOptionLight)
        ),
        Pair(
            AppCompatDelegate.MODE_NIGHT_YES,
            stringResource(ResourceIds.themeOptionDark)
        ),
        Pair(
            ThemeViewModel.getModernNightMode(),
            stringResource(ResourceIds.themeOptionSystem)
        ),
    )

    // Any value other than NO or YES highlights the system row, so MODE_NIGHT_FOLLOW_SYSTEM,
    // MODE_NIGHT_AUTO_BATTERY and MODE_NIGHT_UNSPECIFIED all select radioOptions[2].
    val selectedOption = when (nightMode) {
        AppCompatDelegate.MODE_NIGHT_NO -> radioOptions[0]
        AppCompatDelegate.MODE_NIGHT_YES -> radioOptions[1]
        else -> radioOptions[2]
    }

    // selectableGroup, together with Role.RadioButton on each row, lets accessibility services
    // treat the rows as one radio group.
    Column(
        modifier = Modifier
            .selectableGroup()
            .fillMaxWidth()
            .padding(top = Spacing.mediumGap)
    ) {
        radioOptions.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .selectable(
                        selected = (item == selectedOption),
                        onClick = { onOptionSelected(item.first) },
                        role = Role.RadioButton
                    )
                    .padding(horizontal = Spacing.largeSpacing),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onClick is null, so the row's selectable modifier is the only tap target and
                // this control only shows the state.
                RadioButtonControl(
                    selected = (item == selectedOption),
                    onClick = null
                )
                Text(
                    text = item.second,
                    modifier = Modifier.padding(start = 4.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

@Composable
fun ThemeScreen(onBackClick: () -> Unit) {
    // Inside a navigation destination, the instance is scoped to its back-stack entry and survives
    // recomposition.
    val viewModel: ThemeViewModel = viewModel()
    val context = LocalContext.current

    // Keyed on Unit, the effect runs once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsEvents.trackView(context.getString(ResourceIds.analyticsThemeScreen))
    }

    Column {
        topBarWithActions(
            title = stringResource(ResourceIds.themeTitle),
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding(),
        )
        Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            Text(
                text = stringResource(ResourceIds.themeDescription),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Spacing.mediumGap),
                style = MaterialTheme.typography.bodyMedium,
            )
            // getNightMode reads Compose state, so the screen recomposes with the new highlight
            // once applyNightMode updates it.
            ThemeRadioButtonComponent(
                nightMode = viewModel.getNightMode(),
                onOptionSelected = { nightMode ->
                    viewModel.applyNightMode(context, nightMode)
                    AnalyticsEvents.trackEvent(context.getString(ResourceIds.analyticsThemeChanged), when (nightMode) {
                        // The analytics label uses the same mapping as the selection, so any value
                        // other than NO or YES is reported as system.
                        AppCompatDelegate.MODE_NIGHT_NO -> context.getString(ResourceIds.analyticsThemeLight)
                        AppCompatDelegate.MODE_NIGHT_YES -> context.getString(ResourceIds.analyticsThemeDark)
                        else -> context.getString(ResourceIds.analyticsThemeSystem)
                    })
                }
            )
        }
    }
}

/**
 * The route must stay equal to the one registered in addThemeScreen, or the destination will not
 * be found.
 */
fun NavController.navigateToTheme() {
    navigateIfNotCurrent("more_theme")
}

fun NavGraphBuilder.addThemeScreen(onBackClick: () -> Unit) {
    composable("more_theme") {
        ThemeScreen(onBackClick = onBackClick)
    }
}
