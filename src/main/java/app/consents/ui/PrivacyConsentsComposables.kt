/*
 * Shared composable lambdas for a consents screen: a close icon and two button labels. Both labels
 * use the consents save-button typography, and they differ only in their string.
 */
package app.consents.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.config4.R
import app.config4.StringIds
import app.privacy3.PrivacyTheme

object PrivacyConsentsComposables {

    /**
     * The icon uses the close string as its accessibility description.
     */
    val iconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(PrivacyTheme.drawables.close),
            contentDescription = stringResource(id = R.string.close),
        )
    }
    /**
     * The receiver is RowScope, so this can only run inside a row-like slot such as a button's
     * content. It shows the back string.
     */
    val primaryButtonLabelLambda: @Composable RowScope.() -> Unit = {

        Text(stringResource(StringIds.string_back), style = PrivacyTheme.typography.consentsSaveButton)
    }

    /**
     * Same style as the primary label, but it shows the next string.
     */
    val secondaryButtonLabelLambda: @Composable RowScope.() -> Unit = {

        Text(stringResource(StringIds.string_next), style = PrivacyTheme.typography.consentsSaveButton)
    }

}
