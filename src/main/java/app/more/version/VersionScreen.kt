package app.more.version

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.base.ResourceIds
import app.core.AnalyticsEvents
import app.extension.navigateIfNotCurrent
import app.ui.common.topBarWithActions

@Composable
fun VersionScreen(onBackClick: () -> Unit) {

    val viewModel: VersionViewModel =
        viewModel(factory = VersionViewModel.factory)

    val context = LocalContext.current
    // Keyed on Unit, so the log runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsEvents.logInfo(
            context.getString(
                ResourceIds.versionAnalyticsTag
            )
        )
    }
    val appName = stringResource(ResourceIds.appName)
    val madeIn = stringResource(ResourceIds.madeIn)
    // Both values are set when the view model is constructed and nothing shown changes them later,
    // so these reads give the same strings on every recomposition.
    val versionName: String = viewModel.getVersionName()
    val copyrightYear: String = viewModel.getCopyrightYear()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        topBarWithActions(
            title = stringResource(ResourceIds.versionTitle),
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding(),
        )
        // The arguments are passed by position, so their order must match the placeholders in the
        // versionInfo resource.
        Text(
            text = stringResource(ResourceIds.versionInfo, appName, versionName, copyrightYear, madeIn),
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

fun NavController.navigateToVersion() {
    this.navigateIfNotCurrent("more_version")
}

fun NavGraphBuilder.versionScreen(
    onBackClick: () -> Unit
) {
    composable("more_version") {
        VersionScreen(onBackClick)
    }
}
