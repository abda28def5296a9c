/*
 * Shows a top bar and an ApplicationView inside Gen8ApplicationTheme, and registers that screen
 * under the route "more_apps". The back callback given to addApplicationRoute reaches the top
 * bar's navigation icon unchanged. navigateToApplication targets the same route, but each function
 * writes the string out separately, so the two must stay equal.
 */
package app.more.apps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.base.ResourceIds
import app.extension.navigateIfNotCurrent
import app.theme.ApplicationView
import app.ui.common.topBarWithActions

@Composable
fun ApplicationScreen(onBackClick: () -> Unit) {
    // Wrapping the whole column lets the top bar and ApplicationView read the same theme values.
    Gen8ApplicationTheme {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            topBarWithActions(
                title = stringResource(id = ResourceIds.applicationScreenTitle),
                onNavigationIconClick = onBackClick,
                modifier = Modifier.statusBarsPadding(),
            )

            // The title and the brand name come from two different string resources.
            ApplicationView(brandName = stringResource(id = ResourceIds.applicationScreenText))
        }
    }
}

fun NavGraphBuilder.addApplicationRoute(onBackClick: () -> Unit) {
    composable(route = "more_apps") {
        ApplicationScreen(onBackClick = onBackClick)
    }
}

fun NavController.navigateToApplication() {
    val applicationRoute = "more_apps"
    navigateIfNotCurrent(applicationRoute)
}
