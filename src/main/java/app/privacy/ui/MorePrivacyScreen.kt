/*
 * Shows the privacy settings screen, a top bar plus a consents screen fed by the
 * VinciLineViewModel lines flow, and registers it in navigation. privacyScreen maps the
 * more_privacy route to MorePrivacyScreen, and navigateToPrivacy goes to that same route, so both
 * strings must match.
 */
package app.privacy.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.base.ResourceIds
import app.consents.ui.PrivacyConsentsScreen
import app.core.AnalyticsEvents
import app.extension.navigateIfNotCurrent
import app.ui.common.topBarWithActions
import com.dalrera.android.services.privacy.model.PrivacyParcours
import gen8.privacy.Gen8PrivacyTheme
import gen8.privacy.VinciLineViewModel

@Composable
fun MorePrivacyScreen(
    onUrlClick: (String) -> Unit,
    onDismissClick: () -> Unit,
    onBackClick: () -> Unit
) {
    // The factory is needed to create VinciLineViewModel; the instance comes from the current
    // ViewModelStoreOwner, so it outlives recompositions.
    val vinciLineViewModel = viewModel<VinciLineViewModel>(factory = VinciLineViewModel.factory)
    val context = LocalContext.current

    // Keyed on Unit, so the analytics tag is logged once when the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsEvents.logInfo(context.getString(ResourceIds.more_privacy_analytics_tag))
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        topBarWithActions(
            title = stringResource(id = ResourceIds.more_privacy_title),
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding()
        )

        // Starts as null, so only the top bar shows until the flow first emits.
        val session by vinciLineViewModel.lines.collectAsState(initial = null)

        session?.let { currentSession ->
            Gen8PrivacyTheme {
                // Passes the SETTINGS parcours and wraps onUrlClick in UrlClickCallback to meet
                // the ConsentConfig type.
                PrivacyConsentsScreen(
                    currentSession,
                    PrivacyParcours.SETTINGS,
                    null,
                    true,
                    true,
                    UrlClickCallback(onUrlClick),
                    onDismiss = onDismissClick
                )
            }
        }
    }
}

fun NavController.navigateToPrivacy() {
    this.navigateIfNotCurrent("more_privacy")
}

fun NavGraphBuilder.privacyScreen(onUrlClick: (String) -> Unit, onDismissClick: () -> Unit, onBackClick: () -> Unit) {
    composable("more_privacy") {
        MorePrivacyScreen(onUrlClick, onDismissClick, onBackClick)
    }
}
