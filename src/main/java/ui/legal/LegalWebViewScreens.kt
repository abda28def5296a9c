/*
 * Builds the legal-notice screen, a back-enabled top bar above a web view with the "mentions"
 * content. It also registers that screen in the navigation graph and provides a way to navigate to
 * it. Both use one private route constant, so the route that is registered and the route that is
 * navigated to always match.
 */
package ui.legal

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.base.ResourceIds
import app.extension.navigateIfNotCurrent
import app.legal.WebViewSettings
import app.ui.common.topBarWithActions

private const val ROUTE_LEGAL_HTML = "more_legal"

@Composable
fun LegalWebViewScreen(onBackClick: () -> Unit) {
    Column {
        topBarWithActions(
            title = stringResource(ResourceIds.legalTitle),
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding(),
        )
        WebViewSettings(content = "mentions")
    }
}

fun NavGraphBuilder.addLegalRoute(onBackClick: () -> Unit) {
    composable(ROUTE_LEGAL_HTML) { LegalWebViewScreen(onBackClick = onBackClick) }
}

fun NavController.navigateToLegal() {
    navigateIfNotCurrent(ROUTE_LEGAL_HTML)
}
