/*
 * Composable body that NpsDialogSingletons.lambda2 wraps; it draws the feedback icon.
 */
package app.nps

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

internal object NpsDialogLambda2 {
    /**
     * Draws the feedback icon with its localised content description.
     */
    @Composable
    fun render() {
        // Without a tint argument, Icon colors the drawable with LocalContentColor.
        Icon(
            painter = painterResource(NpsImages.ic_feedback),
            contentDescription = stringResource(NpsStrings.nps_description_icon_content),
        )
    }
}
