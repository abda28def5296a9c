/*
 * Shows the privacy background screen once the view model's lines flow delivers a session; until
 * then, or while the session is null, nothing is composed. Inside Gen8PrivacyTheme,
 * PrivacyBackground receives that session, a URL click handler wrapping the caller's callback, and
 * the title and count read from the application's wifi service.
 */
package gen8.privacy

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import app.base.BaseApplication
import app.privacy3.PrivacyBackground
import app.theme3.Spacing
import com.dalrera.android.services.privacy.model.PrivacySession
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("")

@Composable
fun showPrivacyBackground(onUrlClick: (String) -> Unit) {
    // The factory builds the view model, which is kept by the current ViewModelStoreOwner, so
    // recompositions reuse one instance.
    val viewModel: VinciLineViewModel = viewModel(factory = VinciLineViewModel.factory)
    val context = LocalContext.current
    // Starting at null means the first frames draw nothing until lines emits.
    val privacySession: PrivacySession? by viewModel.lines.collectAsState(initial = null)
    privacySession?.let {
        Gen8PrivacyTheme {
            // Throws ClassCastException unless the application is a BaseApplication.
            val wifiService = (LocalContext.current.applicationContext as BaseApplication).wifiService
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
