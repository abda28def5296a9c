/*
 * Builds a Compose screen for reminder settings, together with its navigation route, a reusable
 * settings row and a snooze-minute radio group. The screen gets a ReminderViewModel from its
 * factory and calls loadSettings once when it enters composition and again on every ON_RESUME of
 * the current lifecycle owner. It reads snoozeMinutes and several flags from the view model to
 * draw. A radio selection goes back through saveSnoozeMinutes, and each settings row passes the
 * hosting Activity to its own view-model call. Three of the four rows appear only from certain SDK
 * levels.
 */
package app.reminder2

import android.app.Activity
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.base.Drawables
import app.base.ResourceIds
import app.browse.TopAppBarState
import gen8.compose.custom.RadioButtonControl
import app.core.AnalyticsEvents
import app.extension.navigateIfNotCurrent
import app.theme3.Spacing
import app.ui.common.topBarWithActions

/**
 * Both the navigation helper and the graph entry use this route string, so a change here keeps the
 * two paired.
 */
private const val routeMoreReminderSettings = "more_reminder_settings"

fun NavController.navigateToReminderSettings() = navigateIfNotCurrent(routeMoreReminderSettings)

/**
 * Registers the destination so that it always shows a top app bar, with onBackClick wired to the
 * bar's navigation icon.
 */
fun NavGraphBuilder.reminderSettingsScreen(onBackClick: () -> Unit) {
    composable(routeMoreReminderSettings) {
        ReminderSettingsScreen(
            screenType = TopAppBarState.WithTopAppBar(onBackClick)
        )
    }
}

@Composable
fun ReminderSettingsScreen(screenType: TopAppBarState) {
    // The view model comes from the current ViewModelStoreOwner through the supplied factory, so
    // recomposition reuses the same instance instead of building a new one.
    val reminderViewModel: ReminderViewModel = viewModel(factory = ReminderViewModel.FACTORY)
    val context = LocalContext.current
    // Precondition: the screen must be hosted where LocalContext is an Activity. Any other context
    // makes this cast throw a ClassCastException.
    val activity = context as Activity

    // With a Unit key this block runs once each time the screen enters composition, not on every
    // recomposition. It logs, then loads settings.
    LaunchedEffect(Unit) {
        AnalyticsEvents.logInfo(context.getString(ResourceIds.reminderLoadedMessage), null)
        reminderViewModel.loadSettings()
    }

    val snoozeMinutes = reminderViewModel.snoozeMinutes
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only WithTopAppBar draws a bar. Every other state adds nothing above the scrolling
        // content.
        when (screenType) {
            is TopAppBarState.WithTopAppBar -> topBarWithActions(
                title = stringResource(ResourceIds.reminderTitle),
                modifier = Modifier.statusBarsPadding(),
                onNavigationIconClick = screenType.onBackClick,
            )
            else -> Unit
        }

        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(ResourceIds.snoozeLabel),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Spacing.mediumGap),
                style = MaterialTheme.typography.bodyMedium
            )
            // Tapping an option passes its minute value to saveSnoozeMinutes. For example, the
            // 15-minute row sends 15.
            ReminderRadioButtonComponent(snoozeMinutes) {
                reminderViewModel.saveSnoozeMinutes(it)
            }

            //구분선
            HorizontalDivider(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(vertical = Spacing.largeSpacing)
            )

            Text(
                text = stringResource(ResourceIds.notificationsHeader),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Spacing.mediumGap)
                    .padding(bottom = Spacing.largeSpacing),
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
            )

            // 설정 메뉴 구현 부분
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
                // The check is shown when the badge is not the default, which is the inverse of
                // badgeEnabled.
                ReminderEditSetting(
                    titleRes = ResourceIds.settingOneLabel,
                    checked = !reminderViewModel.badgeEnabled,
                    onClick = { reminderViewModel.attachActivity(activity) }
                )
            }
            // This row has no SDK check, so it is shown on every device. Its check mark follows
            // vibrationEnabled directly.
            ReminderEditSetting(
                titleRes = ResourceIds.settingTwoLabel,
                checked = reminderViewModel.vibrationEnabled,
                onClick = { reminderViewModel.pauseActivity(activity) }
            )
            // The third row needs both API 26 or later and vibrationEnabled. If either is false,
            // the row is not drawn at all.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (reminderViewModel.vibrationEnabled) {
                    ReminderEditSetting(
                        titleRes = ResourceIds.settingThreeLabel,
                        checked = reminderViewModel.isNotificationEnabled(),
                        onClick = { reminderViewModel.stopActivity(activity) }
                    )
                }
            }
            // The fourth row is drawn only on API 31 or later.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                ReminderEditSetting(
                    titleRes = ResourceIds.settingFourLabel,
                    checked = reminderViewModel.soundEnabled,
                    onClick = { reminderViewModel.destroyActivity(activity) }
                )
            }
        }
    }

    // onResume 때 동작을 위한 부분
    val lifecycle = LocalLifecycleOwner.current
    DisposableEffect(lifecycle) {
        // Only ON_RESUME is handled, so coming back from another activity reloads the settings and
        // the rows reflect any change made elsewhere.
        val observer = LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
            when(event) {
                Lifecycle.Event.ON_RESUME -> { reminderViewModel.loadSettings() }
                else -> Unit
            }
        }
        // A new observer is brought up to the owner's current state. If the owner is already
        // resumed, ON_RESUME is delivered at once.
        lifecycle.lifecycle.addObserver(observer)
        // The observer is removed when the effect leaves composition or when the lifecycle owner
        // key changes, so an old owner never keeps calling into this view model.
        onDispose {
            lifecycle.lifecycle.removeObserver(observer)
        }
    }
}

// 설정 메뉴 구성을 위한 컴포저블
@Composable
fun ReminderEditSetting(
    @StringRes titleRes: Int,
    checked: Boolean,
    onClick: () -> Unit
) {
    // The whole 48dp-high row is the click target, not just the icons or the text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = Spacing.mediumGap)
            .height(48.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Unspecified tint keeps the drawable's own colors, so the checked and unchecked art shows
        // as designed.
        Icon(
            painterResource(if (checked) Drawables.checkedIcon else Drawables.uncheckedIcon),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.Unspecified
        )
        // weight(1f) lets the title fill the space between the two icons, which pushes the chevron
        // to the row's end.
        Text(
            text = stringResource(titleRes),
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = Spacing.smallGap),
            style = MaterialTheme.typography.bodyMedium
        )
        Icon(
            painterResource(Drawables.chevronRight),
            modifier = Modifier.align(Alignment.CenterVertically),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onBackground
        )
    }
}

// 분 단위 시간 옵션 라디오 버튼
@Composable
fun ReminderRadioButtonComponent(
    snoozeMinutes: Int,
    onOptionSelected: (Int) -> Unit
) {
    // The choices are fixed at 5, 15, 30 and 60 minutes. Each pairs the value that is saved with
    // its display label.
    val options = listOf(
        Pair(5, stringResource(ResourceIds.snooze5Minutes)),
        Pair(15, stringResource(ResourceIds.snooze15Minutes)),
        Pair(30, stringResource(ResourceIds.snooze30Minutes)),
        Pair(60, stringResource(ResourceIds.snooze60Minutes)),
    )
    // A stored value outside the list, such as 10, gives null here, so no button shows as selected
    // until the user picks one.
    val selectedOption = options.find { it.first == snoozeMinutes }
    Column(
        modifier = Modifier
            .selectableGroup()
            .fillMaxWidth()
            .padding(top = Spacing.mediumGap),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        options.forEach { item ->
            val isSelected = item == selectedOption
            // Putting selectable with Role.RadioButton on the row makes the full 56dp row a single
            // radio target in the selectableGroup for accessibility.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .selectable(
                        selected = isSelected,
                        onClick = { onOptionSelected(item.first) },
                        role = Role.RadioButton
                    )
                    .padding(horizontal = Spacing.largeSpacing),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onClick is null so the button takes no clicks of its own. The row's selectable
                // handles the tap, which avoids handling it twice.
                RadioButtonControl(
                    selected = item == selectedOption,
                    onClick = null
                )
                Text(
                    text = item.second,
                    modifier = Modifier.padding(start = 4.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
