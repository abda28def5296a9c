/*
 * Renders the OTP media list's title inside a lazy list item, using a fixed string resource and
 * the theme's small title style.
 */
package otpui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.base.ResourceIds

object OtpMediaTitleLambda {

    @Composable
    fun LazyItemScope.renderTitle() {
        Text(
            text = stringResource(ResourceIds.otpMediaTitle),
            style = MaterialTheme.typography.titleSmall,
        )
    }
}
