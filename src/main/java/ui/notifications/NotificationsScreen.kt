/*
 * Shows the notifications screen and registers its navigation route. NotificationsScreen logs an
 * analytics event once, then draws a top bar, a description and a status line. Both the status
 * wording and the action shown under it depend on viewModel.isBannerVisible(). When it returns
 * true, the action is an underlined link row; otherwise it is a centered button. Either action
 * ends in viewModel.openSettings(context). navigateToNotifications and addNotificationsRoute share
 * one route string, so navigation always reaches the composable that the graph registers.
 */
package ui.notifications

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.base.Drawables
import app.base.ResourceIds
import app.core.AnalyticsEvents
import app.extension.navigateIfNotCurrent
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import app.ui.common.topBarWithActions
import gen8.compose.custom.Gen8Button

@Composable
internal fun NotificationsScreen(onBackClick: () -> Unit) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner. Inside the
    // navigation composable that owner is the back stack entry, so recomposition reuses the same
    // view model instead of creating a new one.
    val viewModel: NotificationsViewModel = viewModel()
    val context = LocalContext.current
    // The Unit key makes the effect run once when the screen enters composition, not on every
    // recomposition. It runs again only if the screen leaves composition and comes back.
    LaunchedEffect(Unit) {
        AnalyticsEvents.logInfo(context.getString(ResourceIds.notificationsAnalyticsLabel), null)
    }
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        topBarWithActions(
            title = stringResource(id = ResourceIds.notificationsTitle),
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding(),
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = Spacing.mediumGap,
                    vertical = Spacing.smallGap
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = ResourceIds.notificationsDescription),
                style = MaterialTheme.typography.bodyMedium
            )
            // The prefix stays in normal weight, and only the appended status phrase is bold.
            val text: AnnotatedString = buildAnnotatedString {
                append(stringResource(id = ResourceIds.notificationsStatusPrefix))
                withStyle(
                    style = SpanStyle(
                        fontWeight = FontWeight.Bold
                    )
                ) {
                    // isBannerVisible() is read here and again below, so the status wording and
                    // the choice of action come from separate calls during the same composition.
                    if (viewModel.isBannerVisible()) {
                        append(stringResource(id = ResourceIds.notificationsStatusWhenBannerVisible))
                    } else {
                        append(stringResource(id = ResourceIds.notificationsStatusWhenBannerHidden))
                    }
                }
            }
            Text(
                text = text,
                modifier = Modifier.padding(top = 16.dp),
                style = MaterialTheme.typography.bodyMedium
            )
            // A true result shows a tappable link-styled row, and a false result shows a full
            // button. Both forward the same context to the view model.
            if (viewModel.isBannerVisible()) {
                Row(modifier = Modifier
                    .padding(top = 16.dp)
                    .clickable { openNotificationSettingsFromBanner(viewModel, context) },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start) {
                    Text(
                        text = stringResource(id = ResourceIds.notificationsSettingsLink),
                        color = Gen8ThemeAccess.colors.link,
                        style = MaterialTheme.typography.labelLarge.copy(
                            textDecoration = TextDecoration.Underline
                        )
                    )
                    // contentDescription is null, so accessibility services read only the link
                    // text beside this icon.
                    Icon(
                        painter = painterResource(id = Drawables.linkIcon),
                        contentDescription = null,
                        tint = Gen8ThemeAccess.colors.link
                    )
                }
            } else {
                // The modifier, the click lambda and the label are passed by position, so their
                // order must follow Gen8Button's parameter order.
                Gen8Button(
                    Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 16.dp),
                    {
                        openNotificationSettings(
                            viewModel,
                            context
                        )
                    },
                    stringResource(id = ResourceIds.notificationsSettingsButton)
                )
            }

        }
    }
}

/**
 * The context passed in is the one captured from LocalContext during composition.
 */
private fun openNotificationSettingsFromBanner(viewModel: NotificationsViewModel, context: android.content.Context) {
    viewModel.openSettings(context)
}

private fun openNotificationSettings(viewModel: NotificationsViewModel, context: android.content.Context) {
    viewModel.openSettings(context)
}

/**
 * This one string both registers the destination and is the target for navigation, so changing it
 * here changes both together.
 */
private const val ROUTE_NOTIFICATIONS = "more_notifications"

internal fun NavController.navigateToNotifications() {
    navigateIfNotCurrent(ROUTE_NOTIFICATIONS)
}

/**
 * onBackClick is handed straight to the screen's top bar navigation icon.
 */
internal fun NavGraphBuilder.addNotificationsRoute(onBackClick: () -> Unit) {
    composable(ROUTE_NOTIFICATIONS) {
        NotificationsScreen(onBackClick = onBackClick)
    }
}
