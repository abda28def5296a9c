/*
 * Holds composable lambdas for the favorites screen: a grid cell that shows a loading indicator,
 * and an empty-state body with the favorites-empty message and icon. surfaceLambda wraps that body
 * in a Material 3 Surface.
 */
package favorites

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import app.base.Drawables
import app.base.ResourceIds
import app.ui.common.EmptyView
import gen8.compose.custom.LoadingIndicator

object FavoritesComposables {

    val gridItemLambda: @Composable (LazyGridItemScope.() -> Unit) = {
        LoadingIndicator()
    }

    val bodyLambda: @Composable () -> Unit = {
        EmptyView(
            messageRes = ResourceIds.favoritesEmpty,
            iconRes = Drawables.favoritesEmpty,
        )
    }

    val surfaceLambda: @Composable () -> Unit = {
        Surface(content = bodyLambda)
    }
}
