/*
 * Exposes composable lambdas as static fields: a loading indicator for grid items, and the
 * continue-watching empty-state view, either alone or wrapped in a Surface.
 */
package app.continuewatching.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import app.base.R
import app.ui.common.EmptyView
import gen8.compose.custom.LoadingIndicator

object ComposableSingletons {
    @JvmField
    var lambda1: @Composable LazyGridItemScope.() -> Unit = {
        LoadingIndicator()
    }

    @JvmField
    var lambda2: @Composable () -> Unit = {
        EmptyView(R.string.continue_watching_empty, iconRes = R.drawable.continue_watching_empty)
    }

    /**
     * Reads lambda2 each time it composes, so a reassigned lambda2 is picked up.
     */
    @JvmField
    var lambda3: @Composable () -> Unit = {
        Surface(content = lambda2)
    }
}
