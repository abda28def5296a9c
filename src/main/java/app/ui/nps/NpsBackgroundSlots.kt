/*
 * Holds two composable slots that each show an NPS dialog with the given listener and medium
 * padding: one uses NpsDialog, the other NpsPromoteDialog. When ColorPalette.noValue is non-null
 * it is loaded with painterResource, as a fallback background image or as a logo. Otherwise the
 * dialog is shown without an image.
 */
package app.ui.nps

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import app.nps.NpsPromoteDialog
import app.nps.NpsPromoteListener
import app.nps.NpsDialog
import app.theme3.ColorPalette
import app.theme3.Spacing

/**
 * Background slots for the Nps Dialog.
 */
object NpsBackgroundSlots {

    /**
     * The default background slot for NPS Dialog
     */
    val npsBackgroundDefault: @Composable (listener: NpsPromoteListener) -> Unit = {
        ColorPalette.noValue?.run {
            // The third positional argument is passed as null.
            NpsDialog(modifier = Modifier.padding(Spacing.mediumGap), npsDialogActionListener = it, null, backgroundImageFallback = painterResource(this))
        } ?: kotlin.run {
            NpsDialog(modifier = Modifier.padding(Spacing.mediumGap), npsDialogActionListener = it)
        }
    }

    /**
     * An alternative background slot for NPS Dialog
     */
    val npsBackgroundAlt: @Composable (listener: NpsPromoteListener) -> Unit = {
        ColorPalette.noValue?.run {
            NpsPromoteDialog(modifier = Modifier.padding(Spacing.mediumGap), npsDialogActionListener = it, logo = painterResource(this))
        } ?: kotlin.run {
            NpsPromoteDialog(modifier = Modifier.padding(Spacing.mediumGap), npsDialogActionListener = it)
        }
    }
}
