/*
 * Shows a background-restriction dialog at most once per restricted period and keeps a persistent
 * flag in settings recording that it was shown. The composable reads the restriction status and
 * the stored flag when it enters composition. It clears the flag once the app is no longer
 * restricted, and hides the dialog through a local flag when the user confirms or dismisses it.
 */
package backgroundcheck

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.client.ServiceLocator
import app.restriction.BackgroundRestrictedDialog
import app.restriction.isBackgroundRestricted
import app.theme3.Spacing
import app.theme3.Gen8Palette
import androidx.compose.material3.ButtonDefaults
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("")

@Composable
internal fun BackgroundRestrictedCheck() {
    val context = LocalContext.current

    // Both values are remembered without keys, and derivedStateOf recomputes only when snapshot
    // state it reads changes.
    val isRestricted by remember {
        derivedStateOf { isBackgroundRestricted(context) }
    }
    val wasDialogDisplayed by remember {
        derivedStateOf { readDialogDisplayed(context) }
    }
    var displayRestrictionDialog by remember { mutableStateOf(false) }

    // Clear dialog state when restriction is removed
    LaunchedEffect(isRestricted) {
        if (!isRestricted && wasDialogDisplayed) {
            ServiceLocator.getService(context).putBoolean(
                "settings",
                "background_restricted_dialog_displayed",
                false
            )
        }
    }

    // Show the dialog once while the app is background restricted
    if (isRestricted && !wasDialogDisplayed && !displayRestrictionDialog) {
        val onClose: () -> Unit = {
            markDialogShown(context, { displayRestrictionDialog = it })
        }
        BackgroundRestrictedDialog(
            modifier = Modifier.padding(Spacing.mediumGap),
            onConfirm = onClose,
            onDismiss = onClose,
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Gen8Palette.surfaceColor),
            textColor = Gen8Palette.contentOnLight,
            defaultElevation = 4.dp
        )
    }
}

private fun readDialogDisplayed(context: Context): Boolean =
    ServiceLocator.getService(context).getBoolean(
        "settings",
        "background_restricted_dialog_displayed",
        false
    )

// Persists that the dialog was shown and hides it
private fun markDialogShown(context: Context, setDisplayRestrictionDialog: (Boolean) -> Unit) {
    // The flag is written before the dialog is hidden, so a later read of the setting returns true
    // and the dialog is skipped.
    ServiceLocator.getService(context).putBoolean(
        "settings",
        "background_restricted_dialog_displayed",
        true
    )
    setDisplayRestrictionDialog(true)
}
