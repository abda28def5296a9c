package gen8.privacy

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.BaseApplication as Gen8Application
import app.privacy3.PrivacyBackground
import gen8.privacy.Gen8PrivacyTheme as PrivacyTheme
import app.theme3.Spacing
import com.dalrera.android.services.privacy.model.PrivacySession
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("")

@Composable
fun showPrivacyBackground(onUrlClick: (String) -> Unit) {
    val viewModel: VinciLineViewModel = viewModel(factory = VinciLineViewModel.factory)
    val context = LocalContext.current
    // Starts as null, so nothing is drawn until the view model emits a session.
    val privacySession: PrivacySession? by viewModel.lines.collectAsState(initial = null)
    privacySession?.let {
        PrivacyTheme {
            // Throws ClassCastException unless the application class is Gen8Application.
            val wifiService = (LocalContext.current.applicationContext as Gen8Application).wifiService
            // Link title and count come from the wifi service and are read again on each
            // recomposition.
            PrivacyBackground(
                modifier = Modifier.padding(Spacing.smallGap),
                null,
                privacyActionListener = UrlClickHandler(onUrlClick),
                session = it,
                appName = wifiService.getLinkTitle(context),
                version = wifiService.getLinkCount()
            )
        }
    }
}
