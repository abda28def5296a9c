/*
 * Shows an alert dialog about background restriction and links it to the system's per-app details
 * screen. Showing the dialog records one view event. Pressing the settings button records a
 * user-action event, launches the settings intent and then calls onDismiss. The title, message and
 * button labels come from the small composables and label classes in this package.
 */
package app.restriction

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import app.nps.NpsStrings
import app.privacy3.buttonAllElevation
import app.servicescore.CoreSettingsProvider
import com.dalrera.android.services.common.api.data.Event
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val logger: Logger = LoggerFactory.getLogger("BackgroundRestrictedDialog")

/**
 * Displays a dialog about background restriction, with a button that opens the app's details settings
 */
@Composable
fun BackgroundRestrictedDialog(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit = {},
    onConfirm: () -> Unit = {},
    restricted: Boolean = false,
    shape: Shape = ButtonDefaults.shape,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    textColor: Color = Color.Unspecified,
    defaultElevation: Dp = 0.dp,
    tonalElevation: Dp = AlertDialogDefaults.TonalElevation,
    properties: DialogProperties = DialogProperties(dismissOnClickOutside = true)
) {
    val localContext = LocalContext.current

    // Keyed on Unit, so recomposition does not resend the event; it fires again only if the dialog
    // leaves composition and enters it again.
    LaunchedEffect(Unit) {
        // Reports the dialog view once
        CoreSettingsProvider.getSettings().onEvent(Event.newBuilder().typeView().key(localContext.getString(NpsStrings.backgroundRestrictedViewKey)).build())
    }

    // Back presses and outside taps call onConfirm, the same callback as the second button;
    // outside taps close the dialog only while dismissOnClickOutside is true.
    AlertDialog(
        tonalElevation = tonalElevation,
        title = {
            Title()
        },
        onDismissRequest = onConfirm,
        confirmButton = {
            Button(
                onClick = {
                    openAppDetails(localContext)
                    onDismiss()
                },
                shape = shape,
                colors = colors,
                elevation = buttonAllElevation(defaultElevation)
            ) {
                // The label shows the settings-button string; the click handler above opens
                // settings first and only then runs onDismiss.
                ConfirmButtonText(textColor).run { renderText() }
            }
        },
        dismissButton = {
            Button(
                onClick = {
                    onConfirm()
                },
                shape = shape,
                colors = colors,
                elevation = buttonAllElevation(defaultElevation)
            ) {
                ActionButtonText(textColor).run { renderText() }
            }
        },
        text = {
            DialogMessageContent(restricted)
        },
        modifier = modifier,
        properties = properties,
    )
}

private fun launchAppSettings(localContext: Context) {
    // The user-action event is sent before the intent is built, so it is recorded even if starting
    // the activity throws.
    CoreSettingsProvider.getSettings().onEvent(Event.newBuilder().typeUserAction().key(localContext.getString(NpsStrings.backgroundRestrictedSettingsKey)).build())

    val intent = Intent().apply {
        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        addCategory(Intent.CATEGORY_DEFAULT)
        // The package: URI built from this context's package name points the details screen at
        // this app's own entry.
        data = Uri.parse("package:${localContext.packageName}")
    }
    localContext.startActivity(intent)
}

/**
 * Public entry point that only delegates to the private launchAppSettings.
 */
fun openAppDetails(localContext: Context) {
    launchAppSettings(localContext)
}

fun isBackgroundRestricted(context: Context): Boolean {
    // ActivityManager.isBackgroundRestricted exists from API 28; the && short-circuits, so older
    // devices get false without the call being made.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isBackgroundRestricted
}
