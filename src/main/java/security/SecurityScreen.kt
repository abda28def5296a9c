/*
 * Renders the security screen and registers it under the "more_security" route. On first
 * composition it logs one analytics line, then shows a scrollable column: a title, a text that
 * embeds a link title from the application's wifi service, a divider, and a tappable privacy row.
 * Tapping the row asks the view model for a URL from remote config and passes it to the caller's
 * onUrlClick. navigateToSecurity and securityScreen use the same route string, so changing one
 * without the other breaks navigation.
 */
package security

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.base.BaseApplication
import app.base.Drawables
import app.base.ResourceIds
import app.core.AnalyticsEvents
import app.extension.navigateIfNotCurrent
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import app.ui.common.topBarWithActions

@Composable
fun SecurityScreen(onUrlClick: (String) -> Unit, onBackClick: () -> Unit) {
    // The factory reads the Application from CreationExtras, which the default viewModel()
    // supplies from the current ViewModelStoreOwner.
    val viewModel: SecurityViewModel =
        viewModel(factory = SecurityViewModel.factory)
    val context = LocalContext.current

    // Keyed on Unit, so the log runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        context.run {
            val line = getString(ResourceIds.analytics_security)
            AnalyticsEvents.logInfo(line)
        }
    }
    Column(modifier = Modifier) {
        topBarWithActions(
            stringResource(ResourceIds.more_security),
            onBackClick,
            Modifier.statusBarsPadding()
        )
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(ResourceIds.security_title_playsafe),
                modifier = Modifier
                    .padding(horizontal = Spacing.mediumGap)
                    .padding(top = 28.dp, bottom = 10.dp),
                style = MaterialTheme.typography.titleSmall
            )
            // The cast throws ClassCastException if the application is not a BaseApplication; the
            // link title is substituted as the string resource's format argument.
            Text(
                text = stringResource(
                    ResourceIds.security_data_sent,
                    (context.applicationContext as BaseApplication).wifiService.getLinkTitle(context)
                ),
                modifier = Modifier
                    .padding(horizontal = Spacing.mediumGap)
                    .padding(top = 4.dp),
                style = MaterialTheme.typography.bodyMedium
            )
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 28.dp)
            )
            Text(
                text = stringResource(ResourceIds.security_information),
                modifier = Modifier
                    .padding(horizontal = Spacing.mediumGap)
                    .padding(top = 28.dp, bottom = 10.dp),
                style = MaterialTheme.typography.titleSmall
            )
            // Padding comes before clickable, so the 80dp bottom padding and side gaps are outside
            // the touch target.
            Row(
                modifier = Modifier
                    .padding(horizontal = Spacing.mediumGap)
                    .padding(top = 4.dp, bottom = 80.dp)
                    .clickable {
                        // The URL is fetched at tap time, so each tap reads the config's current
                        // value rather than one captured during composition.
                        onUrlClick(viewModel.getConfigValue())
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    stringResource(ResourceIds.more_security_privacy),
                    modifier = Modifier.weight(1f),
                    color = Gen8ThemeAccess.colors.link,
                    style = MaterialTheme.typography.labelLarge.copy(
                        textDecoration = TextDecoration.Underline
                    )
                )
                // The chevron has no content description because the adjacent text already labels
                // the row for accessibility.
                Icon(
                    painter = painterResource(Drawables.ic_chevron_right),
                    contentDescription = null,
                    tint = Gen8ThemeAccess.colors.link
                )
            }
        }
    }
}

fun NavController.navigateToSecurity() {
    // The route must match the one registered in securityScreen, or navigation finds no
    // destination.
    navigateIfNotCurrent("more_security")
}

fun NavGraphBuilder.securityScreen(onUrlClick: (String) -> Unit, onBackClick: () -> Unit) {
    composable("more_security") {
        SecurityScreen(onUrlClick, onBackClick)
    }
}
