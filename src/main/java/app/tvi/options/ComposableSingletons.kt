package app.tvi.options

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/**
 * Holds the lambda once, so every grid item reuses the same instance.
 */
object ComposableSingletons {

    /**
     * Grid item content showing the unsubscribe view.
     */
    val unsubscribeItem: @Composable LazyGridItemScope.() -> Unit = {
        UnsubscribeView()
    }
}
