/*
 * Shows one styled text block for a purchase mode. It finds the hosting activity and the
 * BaseApplication, then builds an annotated string through the wifi service using the CGV URL from
 * settings. The string is drawn as body text in a full-size column with a horizontal margin.
 * Nothing is drawn when there is no activity, when the application is another class, or when the
 * service returns null.
 */
package brivotix

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.base.BaseApplication
import app.offer.quality.PurchaseMode
import app.theme3.Gen8ThemeAccess
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import util.ActivityResolver

private val LOG: Logger = LoggerFactory.getLogger("CGVScreen")

@Composable
fun CGVScreen(
    offerType: PurchaseMode
) {
    val context = LocalContext.current
    // as? gives null for any other application class instead of throwing.
    val application = context.applicationContext as? BaseApplication
    val activity = ActivityResolver.findActivity(
        context
    )
    if (activity != null) {
        // Keyed only on offerType, so the string is rebuilt when the mode changes and not on every
        // recomposition. A new CGV URL alone does not rebuild it.
        val productName = remember(offerType) {
            application?.wifiService?.buildAnnotatedString(
                activity,
                offerType,
                application.settings.getCgvUrl()
            )
        }
        if (productName != null) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = Gen8ThemeAccess.dimens.horizontalMargin),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = productName,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

        }
    }


}
