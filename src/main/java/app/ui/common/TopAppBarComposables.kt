/*
 * Holds reusable composable lambdas for a top app bar. The title slot runs in a RowScope and
 * places CastButton and remoteControlButton. The navigation and action slots draw back and more
 * icons with localized content descriptions.
 */
package app.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.base.Drawables
import app.base.ResourceIds

object TopAppBarComposables {
    val titleLambda: @Composable (RowScope.() -> Unit) = {
        CastButton()
        remoteControlButton()
    }

    val navIconLambda: @Composable (() -> Unit) = {
        Icon(painterResource(Drawables.BACK), stringResource(ResourceIds.BACK))
    }

    val actionIconLambda: @Composable (() -> Unit) = {
        Icon(painterResource(Drawables.MORE), stringResource(ResourceIds.MORE))
    }
}
